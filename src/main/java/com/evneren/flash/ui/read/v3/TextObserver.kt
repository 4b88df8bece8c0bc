/*
 * Forwards each observed String unchanged to the fragment's setBgmCoverTag.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class TextObserver(private val fragment: ReadFragment) : Observer<String> {
    override fun onChanged(value: String) {
        fragment.setBgmCoverTag(value)
    }
}
