/*
 * Maps a Boolean LiveData onto the gift dialog: true shows it through the activity, and false
 * dismisses the current one, doing nothing when none exists.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class DismissDialogObserver(private val activity: LiveGuestActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        val dismiss = t
        if (dismiss) {
            activity.showGiftDialog()
        } else {
            activity.giftSendDialog?.dismissAllowingStateLoss()
        }
    }
}
