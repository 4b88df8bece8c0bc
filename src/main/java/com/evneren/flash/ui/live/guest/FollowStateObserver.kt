/*
 * Reacts to a follow-state Boolean. True hides the follow button and asks the user view model to
 * follow. False shows the button and, if the cached space info still marks the user as followed,
 * removes one fan and clears that mark before republishing the info.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class FollowStateObserver(private val activity: LiveGuestActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        val followed = t
        // The button is updated before the early return below, so it reflects the state even when
        // no space info is loaded.
        activity.findViewById<TextView>(R.id.followButton).visibility = if (followed.not()) View.VISIBLE else View.GONE
        if (followed) {
            activity.userInfoViewModel.followUser()
        } else {
            val info = activity.userInfoViewModel.spaceInfo.value ?: return
            // Only a record marked as followed is adjusted, so fansNum 5 with isFollowed 1 becomes
            // 4 and 0; a repeated false leaves it alone and does not decrement twice.
            if (info.isFollowed != 0) {
                info.fansNum--
                info.isFollowed = 0
                activity.userInfoViewModel.followed.value = true
                activity.userInfoViewModel.spaceInfo.value = info
            }
        }
    }
}
