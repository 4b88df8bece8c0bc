/*
 * Only logs a click, popclick_044 under copper_task_reward; it differs from the close handler just
 * in that id.
 */
package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

internal class CopperRewardConfirmClickHandler(private val fragment: ReadFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        BiUtil.trackPopClick(
            "popclick_044",
            view,
            "copper_task_reward",
            value = arrayOf(fragment.currentFeed?.id, fragment.currentFeed?.type))
    }
}
