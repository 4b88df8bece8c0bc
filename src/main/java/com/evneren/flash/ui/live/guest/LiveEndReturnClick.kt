/*
 * Handles the live-end return button by recording two analytics events and then closing the
 * activity.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker

internal class LiveEndReturnClick(
    private val activity: LiveGuestActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        BiTracker.trackPageClickWithExtra("503", "live_end", "return")
        BiRules.trackEvent("click,live_room_audience_end,return,500", activity.viewModel.liveType)

        // The activity is finished only after both tracking calls have been made.
        activity.finish()
    }
}
