package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer

/**
 * 对话框监听器
 * 处理对话框显示状态
 */
internal class DialogObserver(private val fragment: OldReadFragment) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        // The cancel listener exists only while loading shows. It is removed before dismissing.
        if (value) {
            fragment.getLoadingDialog()?.showDelayed()
            fragment.getLoadingDialog()?.setOnCancelListener(DialogCancelListener(fragment))
        } else {
            fragment.getLoadingDialog()?.setOnCancelListener(null)
            fragment.getLoadingDialog()?.dismiss()
        }
    }
}
