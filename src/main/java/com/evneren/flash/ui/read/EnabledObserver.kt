/*
 * Copies the observed flag onto the share dialog's claim option, if a share dialog exists.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer

internal class EnabledObserver(private val fragment: ReadFragment) : Observer<Boolean> {

    override fun onChanged(visible: Boolean) {
        fragment.shareDialog?.setClaimVisible(visible)
    }
}
