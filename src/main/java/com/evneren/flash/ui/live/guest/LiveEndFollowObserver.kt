/*
 * Updates the live-end screen from the observed follow state by toggling the follow button and
 * switching the follow message between its followed and not-followed strings.
 */
package com.evneren.flash.ui.live.guest

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class LiveEndFollowObserver(
    private val activity: LiveGuestActivity
) : Observer<Boolean> {

    override fun onChanged(haveFollow: Boolean) {
        // the follow button is shown only while the anchor is not followed
        activity.findViewById<TextView>(R.id.btnFollowAnchor)?.let {
            it.isVisible = !haveFollow
        }


        // True selects the followed message, and the safe call skips a missing message view.
        if (haveFollow) {
            activity.findViewById<TextView>(R.id.followMsgView)?.setText(R.string.msg_live_end_followed)
        } else {
            activity.findViewById<TextView>(R.id.followMsgView)?.setText(R.string.msg_live_end_follow)
        }
    }
}
