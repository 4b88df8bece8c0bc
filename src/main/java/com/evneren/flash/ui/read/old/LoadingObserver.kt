/*
 * On true, asks the fragment to show the comment dialog; on false, dismisses commentSendDialog
 * directly.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer

/**
 * 评论对话框显示状态监听器
 * 处理评论对话框的显示与关闭
 */
internal class LoadingObserver(private val fragment: OldReadFragment) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        if (value) {
            fragment.showCommentDialog()
        } else {
            fragment.commentSendDialog.dismiss()
        }
    }
}
