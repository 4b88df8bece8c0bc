/*
 * Runs as a no-argument callback that records a watch click, sets the shared traffic mode flag on
 * LiveGuestViewModel and sets trafficModeTip to false.
 */
package com.evneren.flash.ui.live.guest

import com.evneren.flash.utils.analytics.BiRules

class NoWifiWatchAction (private val activity: LiveGuestActivity) :Function0<Unit>{
    override fun invoke() {
        BiRules.trackEvent("click,live_room_audience_nowifiwatchpop,watch,500", activity.viewModel.liveType)
        LiveGuestViewModel.isTrafficMode = true
        activity.viewModel.trafficModeTip.value = false
    }
}
