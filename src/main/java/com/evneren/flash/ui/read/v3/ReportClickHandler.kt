/*
 * Handles the report click. When feed data is present it first logs a popclick_012 pop click, then
 * branches on login state. A logged-in user gets a BiRules event, the claim form opened for the
 * feed and the download guide hidden; a logged-out user is sent to login instead. When feedData is
 * null, nothing happens at all.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import com.evneren.flash.config.AppRouter
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil

internal class ReportClickHandler(
    private val readFragment: ReadFragment
) : (View) -> Unit {
    override fun invoke(clickView: View) {
        val viewModel = readFragment.getViewModel()
        viewModel.feedData?.let { feed ->
            BiUtil.trackPopClick(
                eventName = "popclick_012",
                view = clickView,
                popId = "read_share",
                value = arrayOf(feed.id, feed.type, feed.recPackageId, feed.typeFlag)
            )
            with(readFragment) {
                if (viewModel.userRepo.isLoggedIn()) {
                    // feedData is read again rather than reusing feed, and the null check guards
                    // this second read.
                    val feedData = viewModel.feedData
                    if (feedData != null) {
                        BiRules.trackEvent(
                            "click,draw,recognition,201",
                            ReadViewModel.getReportParams(),
                            feedData.userInfo?.userId ?: "",
                            feedData.id,
                            feedData.type.toString(),
                            feedData.recPackageId.toString()
                        )
                        // A missing author id is passed as an empty string. The download guide is
                        // hidden only after the form has been opened.
                        AppRouter.openClaimForm(
                            requireActivity(),
                            feedData.type, feedData.id, feedData.authorId ?: "",
                            feedData.recPackageId
                        )
                        viewModel.hideDownloadGuide()
                    }
                } else {
                    // The pop click was already logged before this branch, so clicks by logged-out
                    // users are still counted.
                    AppRouter.postLoginDelayed(requireContext())
                }
            }
        }
    }
}
