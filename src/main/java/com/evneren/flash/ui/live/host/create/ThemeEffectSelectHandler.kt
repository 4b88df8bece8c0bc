/*
 * Handles a tap on a theme effect. It plays the effect over the preview through the fragment, then
 * logs a pop click whose event id depends on video or voice live, with the current tab title and
 * the effect id.
 */
package com.evneren.flash.ui.live.host.create

import android.view.View
import com.evneren.flash.model.live.LiveEffect
import com.evneren.flash.ui.live.host.view.ThemeEffectConfigView
import com.evneren.flash.utils.analytics.BiUtil

internal class ThemeEffectSelectHandler(
    private val configView: ThemeEffectConfigView,
    private val fragment: LiveCreateFragment,
    private val popId: String
): (View, LiveEffect) -> Unit {
    override fun invoke(v: View, effect: LiveEffect) {
        fragment.showThemeEffect(effect)
        BiUtil.trackPopClick(
            (if (fragment.viewModel.isVideoLive) {
                "popclick_059"
            } else {
                "popclick_067"
            }),
            fragment.view,
            popId,
            fragment,
            "1",
            configView.currentTab?.title?.toString(),
            null,
            arrayOf(effect.id)
        )
    }
}
