/*
 * Forwards background music volume slider values to livePushUtil.setBgmVolume and logs a
 * volume_progress_bar click tagged "bgm_voice" under the report type plus "_musicpop".
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.utils.analytics.BiTracker

internal class BgmVoiceVolumeListener(private val activity: LiveHostActivity) : (Float) -> Unit {
    //背景音乐音量
    override fun invoke(volume: Float) {
        activity.viewModel.livePushUtil.setBgmVolume(volume)
        BiTracker.trackPageClickWithExtra(
            id = activity.viewModel.getReportScreen(),
            pos = activity.viewModel.getReportType() + "_musicpop",
            subPos = "volume_progress_bar",
            values = *arrayOf("bgm_voice")
        )
    }
}
