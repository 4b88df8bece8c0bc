package com.evneren.flash.ui.read.v3

import com.evneren.flash.utils.analytics.BiUtil

internal class RemovedAlertLogAction(
    private val readFragment: ReadFragment
) : () -> Unit {
    override fun invoke() {
        // With no feed loaded, the id and type entries in args are null.
        BiUtil.trackPopClickDefaults(
            eventId = "popclick_042",
            clickView = null,
            pageId = "activity_work_removed_alert",
            args = arrayOf(readFragment.getFeedData()?.id, readFragment.getFeedData()?.type)
        )
    }
}
