/*
 * Works like LoadErrorConsumer but in the other order: the ExceptionUtils toast is shown before
 * loadingState is set to false.
 */
package com.evneren.flash.ui.creation.res

import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.functions.Consumer

internal class LoadErrorToastConsumer(private val viewModel: ResSelectorViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ToastUtils.toast(ExceptionUtils.getMessage(t, "数据加载失败"))
        viewModel.loadingState.postValue(false)
    }
}
