/*
 * Hands each observed String, possibly null, to the fragment's setShareIcon.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class CaptionObserver(private val fragment: ReadFragment) : Observer<String> {
    override fun onChanged(value: String?) {
        fragment.setShareIcon(value)
    }
}
