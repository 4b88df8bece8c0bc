/*
 * Passes every observed Boolean, both true and false, to the fragment's showShareDialog.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

internal class ShareDialogObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        fragment.showShareDialog(value)
    }
}
