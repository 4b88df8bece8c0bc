/*
 * Opens the anchor's user space from the live-end screen and then closes the activity, but only
 * when an anchor id is known.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.evneren.flash.config.AppRouter
import com.evneren.flash.utils.analytics.BiRules

internal class PersonalSpaceClick(
    private val activity: LiveGuestActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val anchorUserId = activity.viewModel.anchorId
        // Without an anchor id the click does nothing: no event is recorded, nothing opens, and
        // the activity stays open.
        anchorUserId ?: return
        BiRules.trackEvent("click,live_room_audience_end,personal_space,500", activity.viewModel.liveType)
        AppRouter.openUserSpace(activity, anchorUserId)

        activity.finish()
    }
}
