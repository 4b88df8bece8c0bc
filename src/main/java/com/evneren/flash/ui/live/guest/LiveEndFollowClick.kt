/*
 * On click, calls follow through the view model first and then records the live-end follow
 * analytics event with the live type.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.evneren.flash.utils.analytics.BiRules

internal class LiveEndFollowClick(
    private val activity: LiveGuestActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.viewModel.follow()
        BiRules.trackEvent("click,live_room_audience_end,follow,500", activity.viewModel.liveType)
    }
}
