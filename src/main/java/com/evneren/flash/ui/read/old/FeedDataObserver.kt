/*
 * Dismisses the loading dialog on every emission, then opens the old reader for a non-null feed
 * and resets the LiveData.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.feed.FeedData

/**
 * Feed数据监听器
 * 处理Feed数据变化
 */
internal class FeedDataObserver(private val fragment: OldReadFragment) : Observer<FeedData?> {

    override fun onChanged(value: FeedData?) {
        fragment.loadingDialog?.dismiss()
        val context = fragment.activity ?: return
        context.let {
            if (value != null) {
                AppRouter.startOldRead(context, value)
                // 跳转后清空
                fragment.viewModel.openFeedData.postValue(null)
            }
        }
    }
}
