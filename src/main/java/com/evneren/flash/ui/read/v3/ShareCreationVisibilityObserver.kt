/*
 * Shows the share dialog's creation option only for true; null counts as false.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

class ShareCreationVisibilityObserver(private val fragment: ReadFragment) : Observer<Boolean>{
    override fun onChanged(value: Boolean?) {
        fragment.shareDialog?.setCreationVisible(value == true)
    }
}
