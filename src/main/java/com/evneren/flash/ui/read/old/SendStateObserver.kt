/*
 * Drives the loading dialog from a comment send state: 1 shows it, 2 hides it with a failure
 * toast, and 3 clears the input and resets sending. A null value or any other code is ignored.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer
import com.evneren.lib.core.utils.ToastUtils

/**
 * 发送状态监听器
 * 处理评论发送状态
 */
internal class SendStateObserver(private val fragment: OldReadFragment) : Observer<Int?> {

    override fun onChanged(value: Int?) {
        when (value) {
            1 -> {
                // 发送中
                fragment.loadingDialog?.showDelayed()
            }
            2 -> {
                // 发送失败
                fragment.loadingDialog?.dismiss()
                ToastUtils.show("发送失败，请稍候重试")
            }
            3 -> {
                // 发送成功
                fragment.commentSendDialog?.clearInput()
                // setValue updates sending synchronously, which LiveData allows only on the main
                // thread, where observers run.
                fragment.viewModel.sending.setValue(false)
                fragment.loadingDialog?.dismiss()
            }
        }
    }
}
