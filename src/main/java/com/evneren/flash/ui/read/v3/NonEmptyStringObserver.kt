/*
 * Shows each emitted message through ReadFragment.showRemovedAlert and ignores empty strings, so
 * an empty value never opens the alert.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class NonEmptyStringObserver(
    private val readFragment: ReadFragment
) : Observer<String> {
    override fun onChanged(msg: String) {
        if (msg.isNotEmpty()) {
            readFragment.showRemovedAlert(msg)
        }
    }
}
