/*
 * Forwards each emitted Boolean unchanged to the fragment's setDanmuPaused.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 自动播放状态观察者 */
internal class AutoPlayObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(it: Boolean) { fragment.setDanmuPaused(it) }
}
