/*
 * Passes each emitted list to the comment send dialog as its emoji packages.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer

/**
 * 列表更新监听器
 * 处理列表数据更新
 */
internal class ListUpdateObserver(private val fragment: OldReadFragment) : Observer<List<*>> {

    override fun onChanged(value: List<*>) {
        fragment.commentSendDialog.setEmojiPackages(value)
    }
}
