/*
 * Click handler that asks the view model to follow first, then records a pop-click analytics event
 * with the live id and type.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

internal class PopClickAction(
    private val activity: LiveGuestActivity,
    private val label: String) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.viewModel.follow()
        BiUtil.trackPopClick("popclick_020", it, label, activity,
            value = arrayOf(activity.viewModel.liveId, activity.viewModel.liveType))
    }
}
