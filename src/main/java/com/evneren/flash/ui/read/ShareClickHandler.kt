/*
 * Handles a share menu click: if there is a current feed, it logs popclick_012 and then asks the
 * view model to apply the claim for the fragment.
 */
package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.utils.analytics.BiUtil

internal class ShareClickHandler(private val fragment: ReadFragment) : (View) -> Unit {

    override fun invoke(it: View) {
        fragment.viewModel.currentFeed?.let { feed ->
            BiUtil.trackPopClick("popclick_012", it, "read_share", value = arrayOf(feed.id, feed.type, feed.recPackageId))
            fragment.viewModel.applyClaim(fragment)
        }
    }
}
