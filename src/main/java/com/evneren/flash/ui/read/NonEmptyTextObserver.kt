/*
 * Forwards each non-empty emitted text to showCopperTask; an empty string is dropped without any
 * call.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

internal class NonEmptyTextObserver(private val fragment: ReadFragment) : Observer<String> {

    override fun onChanged(text: String) {
        if (text.isNotEmpty()) {
            fragment.showCopperTask(text)
        }
    }
}
