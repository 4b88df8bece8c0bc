/*
 * Logs a click on the work-removed alert with the current feed's id and type, each null when
 * currentFeed is null.
 */
package com.evneren.flash.ui.read

import com.evneren.flash.utils.analytics.BiUtil

internal class ActivityRemovedLogHandler(private val fragment: ReadFragment) : () -> Unit {

    override fun invoke() {
        BiUtil.trackPopClick("popclick_042", null, "activity_work_removed_alert", value = arrayOf(fragment.currentFeed?.id, fragment.currentFeed?.type))
    }
}
