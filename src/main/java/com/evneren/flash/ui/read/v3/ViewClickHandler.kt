/*
 * Click handler that forwards the clicked view to ReadFragment.onReportClicked and does nothing
 * else.
 */
package com.evneren.flash.ui.read.v3

import android.view.View

internal class ViewClickHandler(
    private val readFragment: ReadFragment
) : (View) -> Unit {
    override fun invoke(clickView: View) {
        readFragment.onReportClicked(clickView)
    }
}
