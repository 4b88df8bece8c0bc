/*
 * Function object that reports a theme display, using event show_014 for hosts and show_016
 * otherwise. It sends the theme id and title, with the live id and theme id as values.
 */
package com.evneren.flash.ui.live.host

import com.evneren.flash.model.live.LiveThemeData
import com.evneren.flash.utils.analytics.BiUtil

/**
 * 主题展示统计
 */
internal class ThemeSelectReporter(
    private val activity: LiveHostActivity,
    private val label: String
) : (LiveThemeData) -> Unit {
    override fun invoke(data: LiveThemeData) {
        val viewModel = activity.viewModel
        BiUtil.trackShowOrPopDisplay(if (viewModel.isHost) "show_014" else "show_016",
            activity, data.id.toString(), "", data.title,
            value = *arrayOf(viewModel.getLiveId(), data.id))
    }
}
