/*
 * Logs which music pop tab was selected. Position 0 maps to "bgm_tab" and every other position
 * maps to "volume_tab", so position 1 logs "volume_tab".
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.ui.live.host.view.BaseCachedLayout
import com.evneren.flash.utils.analytics.BiTracker

internal class MusicTabSelectReporter(private val activity: LiveHostActivity) : (Int, BaseCachedLayout.Tab) -> Unit {
    //音乐切换页面
    override fun invoke(position: Int, selectedTab: BaseCachedLayout.Tab) {

        val tab = if (position == 0) "bgm_tab" else "volume_tab"//背景音乐 和 音量调节
        BiTracker.trackPageClickWithExtra(
            id = activity.viewModel.getReportScreen(),
            pos = activity.viewModel.getReportType() + "_musicpop",
            subPos = tab
        )
    }
}
