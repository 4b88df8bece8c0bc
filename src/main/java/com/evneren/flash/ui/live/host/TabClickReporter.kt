package com.evneren.flash.ui.live.host

import com.evneren.flash.ui.live.host.view.BaseCachedLayout
import com.evneren.flash.utils.analytics.BiUtil

/**
 * tab点击统计
 */
internal class TabClickReporter(
    private val activity: LiveHostActivity,
    private val label: String
) : (Int, BaseCachedLayout.Tab) -> Unit {
    /**
     * Resource id is 1 minus the tab position, so position 0 reports "1" and position 1 reports
     * "0".
     */
    override fun invoke(position: Int, tab: BaseCachedLayout.Tab) {
        if (activity.viewModel.isVertical()) {
            // Both orientations send the same fields and differ only in event id.
            BiUtil.trackPopClickDefaults("popclick_079",
                label = label,
                activity = activity,
                resourceId = "${1 - position}",
                resourceName = "${tab.label}",
                extras = *arrayOf<Any>(activity.viewModel.currentRoomId()))
        } else {
            BiUtil.trackPopClickDefaults("popclick_091",
                label = label,
                activity = activity,
                resourceId = "${1 - position}",
                resourceName = "${tab.label}",
                extras = *arrayOf<Any>(activity.viewModel.currentRoomId()))
        }
    }
}
