/*
 * Applies a chosen filter bitmap to livePushUtil and calls resetSpecialRatio after it. It then
 * logs a filter_detail click whose extra value is the index as text.
 */
package com.evneren.flash.ui.live.host

import android.graphics.Bitmap
import com.evneren.flash.utils.analytics.BiTracker

//滤镜
internal class FilterSelectListener(private val activity: LiveHostActivity) : (Bitmap?, Int) -> Unit {
    /**
     * The index goes both to the static LivePushUtil.setRetryCount and into the tracking extra.
     */
    override fun invoke(bitmap: Bitmap?, index: Int) {
        with(activity.viewModel) {
            // A null bitmap is passed to setFilterImage as it is.
            livePushUtil.setFilterImage(
                bitmap
            )
            LivePushUtil.setRetryCount(index)
            livePushUtil.resetSpecialRatio()

            // For example, index 3 is logged as "3".
            BiTracker.trackPageClickWithExtra(
                id = activity.viewModel.getReportScreen(),
                pos = activity.viewModel.getReportType() + "_prettifypop",
                subPos = "filter_detail",
                values = *arrayOf(index.toString())
            )
        }
    }
}
