/*
 * Stores each emitted position as readRecViewModel's selectedPosition.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 当前位置观察者 */
internal class SeekObserver(private val fragment: ReadFragment) : Observer<Int> {
    override fun onChanged(it: Int) { fragment.readRecViewModel.selectedPosition = it }
}
