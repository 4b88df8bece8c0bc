/*
 * Forwards microphone volume slider values to livePushUtil.setMicVolume and logs a
 * volume_progress_bar click tagged "original_voice" under the report type plus "_musicpop".
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.utils.analytics.BiTracker

internal class OriginalVoiceVolumeListener(private val activity: LiveHostActivity) : (Float) -> Unit {
    //麦克风
    override fun invoke(volume: Float) {
        activity.viewModel.livePushUtil.setMicVolume(volume)
        BiTracker.trackPageClickWithExtra(
            id = activity.viewModel.getReportScreen(),
            pos = activity.viewModel.getReportType() + "_musicpop",
            subPos = "volume_progress_bar",
            values = *arrayOf("original_voice")
        )
    }
}
