/*
 * Applies a tapped theme: it stores the theme in the view model's form, switches the background to
 * the theme's own image when it has one and redraws the theme layout. It then logs a pop click
 * keyed by live type, with the tab title and the theme id.
 */
package com.evneren.flash.ui.live.host.create

import android.view.View
import com.evneren.flash.R
import com.evneren.flash.model.live.LiveThemeData
import com.evneren.flash.ui.live.host.view.ThemeEffectConfigView
import com.evneren.flash.ui.live.host.view.ThemeLayout
import com.evneren.flash.utils.analytics.BiUtil

internal class ThemeSelectHandler(
    private val configView: ThemeEffectConfigView,
    private val fragment: LiveCreateFragment,
    private val popId: String
): (View, LiveThemeData) -> Unit {
    override fun invoke(v: View, theme: LiveThemeData) {
        fragment.viewModel.themeData = theme
        // A theme without a background image leaves the current background unchanged.
        theme.bgImage?.let {
            fragment.setBgImage(it)
        }
        fragment.requireView().findViewById<ThemeLayout>(R.id.themeLayout)
            .setTheme(theme.data)
        BiUtil.trackPopClick(
            (if (fragment.viewModel.isVideoLive) {
                "popclick_057"
            } else {
                "popclick_065"
            }),
            v,
            popId,
            fragment,
            "0",
            configView.currentTab?.title?.toString(),
            null,
            arrayOf(theme.id)
        )
    }
}
