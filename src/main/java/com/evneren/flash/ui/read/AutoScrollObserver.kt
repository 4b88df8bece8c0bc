/*
 * Calls the fragment's activateLemonButton only when true arrives; a false value does nothing.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 自动滚动观察者 */
internal class AutoScrollObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(it: Boolean) { if (it) fragment.activateLemonButton() }
}
