/*
 * Each call sends one page-click tracking event for the emoji entrance, with the parameters from
 * AbTestRepository.getRecAbTestParams attached.
 */
package com.evneren.flash.ui.read.old

import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.utils.analytics.BiTracker

internal object EmojiEntranceLogger : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        BiTracker.trackPageClick("201", "draw", "emoji_entrance", AbTestRepository.getRecAbTestParams())
    }
}
