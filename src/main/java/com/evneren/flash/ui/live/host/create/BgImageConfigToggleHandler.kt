/*
 * Records an analytics pop-display event each time the background-image panel opens or closes,
 * with one event id for each direction and the given pop id.
 */
package com.evneren.flash.ui.live.host.create

import com.evneren.flash.ui.live.host.view.BGImageConfigView
import com.evneren.flash.utils.analytics.BiUtil

internal class BgImageConfigToggleHandler(
    private val configView: BGImageConfigView,
    private val fragment: LiveCreateFragment,
    private val popId: String
): (Boolean) -> Unit {
    /**
     * The fragment calls this only when the panel's visibility really changes.
     */
    override fun invoke(open: Boolean) {
        if (open) {
            BiUtil.trackShowOrPopDisplay(
                "popdisplay_026",
                configView,
                popId
            )
        } else {
            BiUtil.trackShowOrPopDisplay(
                "popdisplay_025",
                configView,
                popId
            )
        }
    }

}
