/*
 * Logs which prettify pop tab was selected: position 0 gives "filter_tab" and any other position
 * gives "beauty_tab", under the report type plus "_prettifypop".
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.ui.live.host.view.BaseCachedLayout
import com.evneren.flash.utils.analytics.BiTracker

internal class PrettifyTabSelectReporter(private val activity: LiveHostActivity) : (Int, BaseCachedLayout.Tab) -> Unit {
    // 滤镜和美颜
    override fun invoke(position: Int, selectedTab: BaseCachedLayout.Tab) {
        val tab = if (position == 0) "filter_tab" else "beauty_tab"
        BiTracker.trackPageClickWithExtra(
            id = activity.viewModel.getReportScreen(),
            pos = activity.viewModel.getReportType() + "_prettifypop",
            subPos = tab
        )
    }

}
