/*
 * Passes each observed Boolean straight to setDanmuVisible on the fragment, with no filtering.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class BooleanStateObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        fragment.setDanmuVisible(value)
    }
}
