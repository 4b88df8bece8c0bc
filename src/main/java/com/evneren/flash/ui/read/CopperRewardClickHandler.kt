/*
 * Opens the copper task page, then logs the reward click with the current feed's id and type.
 */
package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.config.AppRouter
import com.evneren.flash.utils.analytics.BiUtil

internal class CopperRewardClickHandler(private val fragment: ReadFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        // Opens the task page the rec view model's copper task last answered.
        AppRouter.openWebView(fragment.requireActivity(), fragment.readRecViewModel.copperTask.taskUrl)

        // Logged only after navigation; a detached fragment makes requireActivity throw before
        // this point.
        BiUtil.trackPopClick(
            "popclick_045",
            view,
            "copper_task_reward",
            value = arrayOf(fragment.currentFeed?.id, fragment.currentFeed?.type))
    }
}
