/*
 * Shows the share dialog's claim option only for true; null counts as false.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer

class ShareClaimVisibilityObserver(private val fragment: ReadFragment) : Observer<Boolean>{
    override fun onChanged(value: Boolean?) {
        fragment.shareDialog?.setClaimVisible(value == true)
    }
}
