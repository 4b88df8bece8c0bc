/*
 * Tracks page click "emoji_entrance" on "201" with the read report params, only for a non-null
 * view.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import com.evneren.flash.utils.analytics.BiTracker

class EmojiEntranceClickAction(private val fragment: ReadFragment) : (View?) -> Unit {
    override fun invoke(v: View?) {
        if (v != null) {
            BiTracker.trackPageClick("201", "draw", "emoji_entrance", ReadViewModel.getReportParams())
        }
    }
}
