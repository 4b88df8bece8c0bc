/*
 * Passes each title, including null, to the fragment's setTitleText.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

/** 标题观察者 */
internal class TitleTextObserver(private val fragment: ReadFragment) : Observer<String?> {
    override fun onChanged(it: String?) { fragment.setTitleText(it) }
}
