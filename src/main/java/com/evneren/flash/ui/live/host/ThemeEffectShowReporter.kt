/*
 * Logs an exposure event for an effect, using show_013 when isHost is true and show_015 otherwise.
 * The event carries the effect id as text, an empty string, the title, and the live id and effect
 * id as values.
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.model.live.LiveEffect
import com.evneren.flash.utils.analytics.BiUtil

internal class ThemeEffectShowReporter(
    private val activity: LiveHostActivity,
    private val popName: String
) : (LiveEffect) -> Unit {
    //显示效果

    /**
     * 效果区曝光
     */
    override fun invoke(effect: LiveEffect) {
        val code = if (activity.viewModel.isHost) "show_013" else "show_015"
        BiUtil.trackShowOrPopDisplay(
            code,
            activity,
            effect.id.toString(),
            "",
            effect.title,
            value = *arrayOf(
                activity.viewModel.getLiveId(),
                effect.id
            )
        )
    }
}
