/*
 * True asks the activity to show its exit dialog; false dismisses commonDialog if one exists.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class LoadingDialogObserver(private val activity: LiveGuestActivity): Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        val show = t
        if (show) {
            activity.showExitDialog()
        } else {
            activity.commonDialog?.dismiss()
        }
    }
}
