/*
 * When the loading dialog is cancelled, disposes the share view model's pending disposable if it
 * has one.
 */
package com.evneren.flash.ui.read.old

import android.content.DialogInterface

/**
 * 对话框取消监听器
 * 处理对话框取消事件
 */
internal class DialogCancelListener(private val fragment: OldReadFragment) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {
        fragment.shareViewModel.disposable?.dispose()
    }
}
