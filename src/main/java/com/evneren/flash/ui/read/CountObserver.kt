/*
 * Forwards each non-null Int to the fragment's setCount; null values are dropped.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 数量观察者 */
internal class CountObserver(private val fragment: ReadFragment) : Observer<Int> {
    override fun onChanged(value: Int?) { value?.let { fragment.setCount(it) } }
}
