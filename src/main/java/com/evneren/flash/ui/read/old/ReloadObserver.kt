/*
 * Calls the fragment's activateLemon only when true is emitted; false is ignored.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer

/**
 * 重新加载监听器
 * 处理重新加载事件
 */
internal class ReloadObserver(private val fragment: OldReadFragment) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        if (value) {
            fragment.activateLemon()
        }
    }
}
