/*
 * For a chosen share platform, calls liveRepo.shareLive with the live id and logs a share_channel
 * click valued with the platform's entry in BiTracker.platformMap.
 */
package com.evneren.flash.ui.live.host

import android.view.View
import com.evneren.flash.utils.analytics.BiTracker

internal class ShareChannelInterceptor(private val activity: LiveHostActivity) : (View, String) -> Boolean {
    override fun invoke(view: View, platform: String): Boolean {
        activity.viewModel.apply {
            liveRepo.shareLive(platform, getLiveId())
        }
        // A platform missing from platformMap is logged with an empty string.
        BiTracker.trackPageClickWithExtra(
            id = activity.viewModel.getReportScreen(),
            pos = activity.viewModel.getReportType() + "_sharepop",
            subPos = "share_channel",
            values = *arrayOf(BiTracker.platformMap[platform] ?: "")
        )
        // The result is false whatever the platform.
        return false
    }

}
