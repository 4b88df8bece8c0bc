/*
 * Passes each subtitle string, null included, to the fragment's setSubtitle.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 字幕观察者 */
internal class SubtitleObserver(private val fragment: ReadFragment) : Observer<String?> {
    override fun onChanged(value: String?) { fragment.setSubtitle(value) }
}
