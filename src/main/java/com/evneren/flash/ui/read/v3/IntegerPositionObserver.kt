/*
 * Relays non-null positions to the fragment's onCommentSent, while dispatchPosition drops null
 * emissions.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class IntegerPositionObserver(private val fragment: ReadFragment) : Observer<Int> {
    override fun onChanged(value: Int?) {
        dispatchPosition(value)
    }

    private fun dispatchPosition(position: Int?) {
        if (position != null) {
            fragment.onCommentSent(position)
        }
    }
}
