/*
 * Calls ReadFragment.onToggle on every emission, whatever Boolean value arrives.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 开关观察者 */
internal class ToggleObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(it: Boolean) { ReadFragment.onToggle() }
}
