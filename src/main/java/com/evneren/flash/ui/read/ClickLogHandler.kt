/*
 * Logs a click on the given view as click_012 for the reading fragment, with the current feed's
 * id, type and package id, each null when there is no current feed.
 */
package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

internal class ClickLogHandler(private val fragment: ReadFragment) : (View) -> Unit {

    override fun invoke(it: View) {
        BiUtil.trackClick(
            "click_012",
            view = it,
            pageObj = fragment,
            value = arrayOf(
                fragment.currentFeed?.id,
                fragment.currentFeed?.type,
                fragment.currentFeed?.recPackageId
            )
        )
    }
}
