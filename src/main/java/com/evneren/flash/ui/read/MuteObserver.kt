/*
 * Passes each Boolean straight to the fragment's setMuted.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 静音状态观察者 */
internal class MuteObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) { fragment.setMuted(value) }
}
