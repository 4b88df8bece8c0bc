/*
 * Forwards pitch slider values to livePushUtil.setBgmPitch and logs a volume_progress_bar click
 * tagged "inflection_voice". It shares that subPos with the other volume sliders, so only the tag
 * tells them apart.
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.utils.analytics.BiTracker

internal class InflectionVoiceVolumeListener(private val activity: LiveHostActivity) : (Float) -> Unit {
    override fun invoke(pitch: Float) {
        activity.viewModel.livePushUtil.setBgmPitch(pitch)
        BiTracker.trackPageClickWithExtra(
            id = activity.viewModel.getReportScreen(),
            pos = activity.viewModel.getReportType() + "_musicpop",
            subPos = "volume_progress_bar",
            values = *arrayOf("inflection_voice")
        )
    }
}
