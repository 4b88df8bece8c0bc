package com.evneren.flash.ui.live.host

import android.view.View
import com.evneren.flash.utils.analytics.BiTracker

internal class ShareChannelLambda(private val activity: LiveHostActivity) : (View, String) -> Boolean {
    override fun invoke(p1: View, p2: String): Boolean {
        activity.viewModel.apply {
            liveRepository.shareLive(p2, hostId)
        }
        // Channels missing from platformMap are tracked with an empty extra.
        BiTracker.trackPageClickWithExtra(
            id = activity.viewModel.getPageName(),
            pos = activity.viewModel.getPagePrefix() + "_sharepop",
            subPos = "share_channel",
            values = *arrayOf(BiTracker.platformMap[p2] ?: "")
        )
        // Returns false for every channel, after the share and tracking have run.
        return false
    }

}
