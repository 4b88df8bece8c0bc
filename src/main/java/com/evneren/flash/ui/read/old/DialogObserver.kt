/*
 * Shows or dismisses the fragment's loading dialog from a Boolean, and keeps a
 * DialogCancelListener attached only while it is shown.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer

/**
 * 对话框监听器
 * 处理对话框显示状态
 */
internal class DialogObserver(private val fragment: OldReadFragment) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        if (value) {
            fragment.loadingDialog?.showDelayed()
            // While the dialog is shown, cancelling it disposes the share view model's work
            // through DialogCancelListener.
            fragment.loadingDialog?.setOnCancelListener(DialogCancelListener(fragment))
        } else {
            // A null loadingDialog turns both calls in either branch into no-ops.
            fragment.loadingDialog?.setOnCancelListener(null)
            fragment.loadingDialog?.dismiss()
        }
    }
}
