package com.evneren.flash.ui.read

import com.evneren.flash.utils.analytics.BiUtil

internal class ActivityRemovedLogHandler(private val fragment: ReadFragment) : () -> Unit {

    override fun invoke() {
        // Passes no view; id and type are null when there is no current feed.
        BiUtil.trackPopClickDefaults("popclick_042", null, "activity_work_removed_alert", null, null, null, null, arrayOf(fragment.currentFeed?.id, fragment.currentFeed?.type))
    }
}
