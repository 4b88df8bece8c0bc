/*
 * Handles a failed theme update: toasts the error's message, or a default, then lets the host end
 * the live on a token error.
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.functions.Consumer

class ThemeUpdateErrorHandler(private val host: LiveHostRoomViewModel) :
    Consumer<Any> {
    override fun accept(it: Any) {
        val throwable = it as Throwable
        ToastUtils.toast(ExceptionUtils.getMessage(throwable, "更新主题失败"))
        host.checkApiException(throwable)
    }
}
