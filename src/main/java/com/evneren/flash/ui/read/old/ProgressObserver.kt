/*
 * Passes each emitted integer to the fragment's setLemonCount.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer

/**
 * 进度监听器
 * 处理进度变化
 */
internal class ProgressObserver(private val fragment: OldReadFragment) : Observer<Int> {

    override fun onChanged(value: Int) {
        fragment.setLemonCount(value)
    }
}
