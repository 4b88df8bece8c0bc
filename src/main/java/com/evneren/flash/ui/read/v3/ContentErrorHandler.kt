/*
 * RxJava error consumer that toasts the throwable's message from ExceptionUtils, or a fixed
 * content-fetch failure text as the fallback.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.functions.Consumer

internal class ContentErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ToastUtils.show(ExceptionUtils.getMessage(t, "获取内容失败"))
    }
}
