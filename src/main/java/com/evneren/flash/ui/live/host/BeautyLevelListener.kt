/*
 * Pushes each new level from the beauty configuration view's two sliders to the view model's
 * livePushUtil, then logs a click. Both clicks use a pos built from getReportType plus
 * "_prettifypop" and differ only in subPos.
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.ui.live.host.view.BeautyConfigView
import com.evneren.flash.utils.analytics.BiTracker

//美颜界面
class BeautyLevelListener(private val activity: LiveHostActivity) : BeautyConfigView.ConfigChangeListener {

    override fun onBeautyLevelChange(level: Int) {
        activity.viewModel.livePushUtil.setBeautyLevel(level)


        BiTracker.trackPageClickWithExtra(
            id = activity.viewModel.getReportScreen(),
            pos = activity.viewModel.getReportType() + "_prettifypop",
            subPos = "beauty_progress_bar"
        )
    }

    override fun onWhitenessLevelChange(level: Int) {
        activity.viewModel.livePushUtil.setWhiteLevel(level)

        BiTracker.trackPageClickWithExtra(
            id = activity.viewModel.getReportScreen(),
            pos = activity.viewModel.getReportType() + "_prettifypop",
            subPos = "white_progress_bar"
        )
    }
}
