/*
 * Logs a popclick_042 pop-click event for the removed-work alert, with no view attached.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.utils.analytics.BiUtil

internal class RemovedAlertLogAction(
    private val readFragment: ReadFragment
) : () -> Unit {
    override fun invoke() {
        // getFeedData is read twice, and when it returns null the value array carries null for
        // both id and type.
        BiUtil.trackPopClick(
            eventName = "popclick_042",
            view = null,
            popId = "activity_work_removed_alert",
            value = arrayOf(readFragment.getFeedData()?.id, readFragment.getFeedData()?.type)
        )
    }
}
