/*
 * Handles the create button in the reader: it asks the recommendation view model to open feed
 * detail from the host activity, then logs the click only if a current feed exists.
 */
package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil

internal class CreateClickHandler(private val fragment: ReadFragment) : (View) -> Unit {

    override fun invoke(it: View) {
        // The refresh indicator is hidden only when the load call returns true.
        if (fragment.readRecViewModel.loadFeedDetailFromActivity(fragment.requireActivity())) {
            fragment.viewModel.hideRefresh()
        }

        //埋点
        fragment.viewModel.currentFeed?.let { data ->
            BiRules.trackEvent("click,draw,create,201", fragment.viewModel.buildStatParams(), data.userInfo?.userId ?: "", data.id, "${data.type}", "${data.recPackageId}")
            // The same click is also logged as a popup click under read_share, using the feed's
            // id, type and package id.
            BiUtil.trackPopClick("popclick_010", it, "read_share", value = arrayOf(data.id, data.type, data.recPackageId))
        }
    }
}
