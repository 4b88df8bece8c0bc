/*
 * Passes each nickname, which may be null, straight to showAnchorInfo on the activity.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class TitleObserver(private val activity: LiveGuestActivity) : Observer<String> {
    override fun onChanged(t: String?) {
        val nickname = t
        activity.showAnchorInfo(nickname)
    }
}
