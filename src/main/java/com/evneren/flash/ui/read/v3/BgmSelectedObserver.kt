/*
 * Forwards each Boolean emitted by the observed LiveData unchanged to the fragment's
 * setBgmSelected.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class BgmSelectedObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        fragment.setBgmSelected(value)
    }
}
