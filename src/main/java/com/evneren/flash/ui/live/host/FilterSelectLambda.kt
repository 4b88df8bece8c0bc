package com.evneren.flash.ui.live.host

import android.graphics.Bitmap
import com.evneren.flash.utils.analytics.BiTracker

//滤镜
internal class FilterSelectLambda(private val activity: LiveHostActivity) : (Bitmap?, Int) -> Unit {
    /**
     * p2 goes both to the static LivePushUtil.setRetryCount and into the tracking extra.
     */
    override fun invoke(p1: Bitmap?, p2: Int) {
        with(activity.viewModel) {
            livePushUtil.setFilterImage(
                p1
            )
            LivePushUtil.setRetryCount(p2)
            // The special ratio is reset on every filter change, after the new filter is set.
            livePushUtil.resetSpecialRatio()

            BiTracker.trackPageClickWithExtra(
                id = activity.viewModel.getReportScreen(),
                pos = activity.viewModel.getReportType() + "_prettifypop",
                subPos = "filter_detail",
                values = *arrayOf(p2.toString())
            )
        }
    }
}
