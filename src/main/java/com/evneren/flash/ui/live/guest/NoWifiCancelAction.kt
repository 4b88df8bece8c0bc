/*
 * Runs as a no-argument callback that records a cancel click with the live type and then closes
 * the activity.
 */
package com.evneren.flash.ui.live.guest

import com.evneren.flash.utils.analytics.BiRules

class NoWifiCancelAction (private val activity: LiveGuestActivity) :Function0<Unit>{
    override fun invoke() {
        BiRules.trackEvent("click,live_room_audience_nowifiwatchpop,cancel,500", activity.viewModel.liveType)
        activity.finish()
    }

}
