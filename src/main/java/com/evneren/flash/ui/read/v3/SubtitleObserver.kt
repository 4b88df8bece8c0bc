/*
 * Forwards each observed String, possibly null, to the fragment's showPreview.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class SubtitleObserver(private val fragment: ReadFragment) : Observer<String> {
    override fun onChanged(value: String?) {
        fragment.showPreview(value)
    }
}
