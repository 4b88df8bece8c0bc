/*
 * Logs a page click on the emoji entrance with the reader's stat params; a null view logs nothing.
 */
package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.utils.analytics.BiTracker

internal class EmojiEntranceClick(private val fragment: ReadFragment) : (View?) -> Unit {

    override fun invoke(view: View?) {
        if (view != null) {
            BiTracker.trackPageClick("201", "draw", "emoji_entrance", fragment.viewModel.buildStatParams())
        }
    }
}
