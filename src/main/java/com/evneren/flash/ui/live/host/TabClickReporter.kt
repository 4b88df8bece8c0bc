/*
 * Function object that reports a tab click, with the label as popup id, the tab's label as name
 * and the live id as value.
 */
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
    override fun invoke(position: Int, tab: BaseCachedLayout.Tab) {
        // Hosts and other viewers are reported under different event ids, and the payload is
        // otherwise identical.
        if (activity.viewModel.isHost) {
            // tabId is 1 minus the position, so position 0 reports 1 and position 1 reports 0.
            BiUtil.trackPopClick("popclick_079",
                popId = label,
                pageObj = activity,
                tabId = "${1 - position}",
                tabName = "${tab.label}",
                value = arrayOf<Any>(activity.viewModel.getLiveId()))
        } else {
            BiUtil.trackPopClick("popclick_091",
                popId = label,
                pageObj = activity,
                tabId = "${1 - position}",
                tabName = "${tab.label}",
                value = arrayOf<Any>(activity.viewModel.getLiveId()))
        }
    }
}
