/*
 * Forwards each emitted boolean to the fragment to show or hide its rec panel.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

internal class BooleanStateObserver(private val fragment: ReadFragment) : Observer<Boolean> {

    override fun onChanged(bool: Boolean) {
        fragment.setRecPanelVisible(bool)
    }
}
