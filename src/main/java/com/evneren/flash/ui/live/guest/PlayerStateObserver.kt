/*
 * True shows the activity's live-ended view and false hides it, so the view follows each emitted
 * state.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class PlayerStateObserver(private val activity: LiveGuestActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        val finished = t
        if (finished) {
            activity.showLiveEndView()
        } else {
            activity.hideLiveEndView()
        }
    }
}
