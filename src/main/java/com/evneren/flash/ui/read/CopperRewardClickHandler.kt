package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.config.AppRouter
import com.evneren.flash.utils.analytics.BiUtil

internal class CopperRewardClickHandler(private val fragment: ReadFragment) : (View) -> Unit {

    override fun invoke(view: View) {
        // Opens the URL cached in the rec view model.
        AppRouter.openWebView(fragment.requireContext(), fragment.readRecViewModel.recCache.url)

        // A null current feed still logs, with null id and type.
        BiUtil.trackPopClick(
            "popclick_045",
            view,
            "copper_task_reward",
            value = arrayOf(fragment.currentFeed?.id, fragment.currentFeed?.type))
    }
}
