/*
 * Maps a Boolean LiveData onto the recharge dialog: true asks the activity to show it, and false
 * asks it to dismiss it.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class ControlsVisibilityObserver(private val activity: LiveGuestActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        val lack = t
        if (lack) {
            activity.showRechargeDialog()
        } else {
            activity.dismissRechargeDialog()
        }
    }
}
