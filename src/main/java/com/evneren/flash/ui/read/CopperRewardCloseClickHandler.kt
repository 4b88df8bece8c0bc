/*
 * Only logs a click, popclick_043 under copper_task_reward, with the view and the current feed's
 * id and type.
 */
package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

internal class CopperRewardCloseClickHandler(private val fragment: ReadFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        BiUtil.trackPopClick(
            "popclick_043",
            view,
            "copper_task_reward",
            value = arrayOf(fragment.currentFeed?.id, fragment.currentFeed?.type))
    }
}
