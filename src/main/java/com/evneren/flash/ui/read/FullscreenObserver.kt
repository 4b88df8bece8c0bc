/*
 * Passes each Boolean straight to the fragment's setFullscreen.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 全屏状态观察者 */
internal class FullscreenObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(it: Boolean) { fragment.setFullscreen(it) }
}
