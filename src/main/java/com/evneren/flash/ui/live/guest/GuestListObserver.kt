/*
 * Passes each emitted guest list to the activity's showLabels; a null list throws.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

class GuestListObserver(private val activity: LiveGuestActivity) : Observer<List<String>> {
    override fun onChanged(guestList: List<String>?) {
        activity.showLabels(guestList!!)
    }
}
