/*
 * Reports the anchor through the view model, then records a pop-up click and a click event for the
 * report action.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import com.evneren.flash.ui.report.ReportActivity
import com.evneren.flash.utils.analytics.BiUtil

internal class LiveGuestReportClick(
    private val activity: LiveGuestActivity,
    private val source: String
) : (View) -> Unit {

    override fun invoke(view: View) {
        activity.viewModel.reportAnchor()

        // These locals fill the next call's positional arguments: the view, the source string and
        // the activity come first, and the rest are null.
        val btnMore = view
        val channel = source
        val page = activity
        val category = null
        val selection = null
        val bs = null

        BiUtil.trackPopClick(
            "popclick_021",
            btnMore,
            channel,
            page,
            category,
            selection,
            bs,
            arrayOf(activity.viewModel.liveId, activity.viewModel.liveType))

        // This event carries the report screen class, and its values list the live type before the
        // live id, the reverse of the order above.
        BiUtil.trackClick(
            "click_023",
            view,
            activity,
            null,
            null,
            ReportActivity::class.java,
            null,
            null,
            null,
            arrayOf(activity.viewModel.liveType, activity.viewModel.liveId))
    }
}
