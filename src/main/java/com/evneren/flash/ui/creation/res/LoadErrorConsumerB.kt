package com.evneren.flash.ui.creation.res

import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.functions.Consumer

internal class LoadErrorConsumerB(private val viewModel: ResSelectorViewModel) : Consumer<Throwable> {
    /**
     * Ends the loading state first, then toasts the error message or the fallback text.
     */
    override fun accept(t: Throwable) {
        viewModel.loadingState.postValue(false)
        ToastUtils.toast(ExceptionUtils.getMessage(t, "数据加载失败"))
    }
}
