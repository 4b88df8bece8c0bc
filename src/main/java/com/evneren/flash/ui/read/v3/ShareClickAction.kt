/*
 * Handles a chosen share channel, given the clicked view and a channel key. It records share as
 * shown in feedback preferences and clears the feed's isNeedShareBeforeDownload flag. When the key
 * maps to a platform in BiTracker's platform map, it reports the share to the feed repository and
 * logs two analytics events. It then calls the ShareUtil method that matches the key, giving each
 * its own share model built from the feed plus the view model's share listener.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.data.repository.FeedbackRepository
import com.evneren.flash.utils.ShareUtil
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil

internal class ShareClickAction(
    private val readFragment: ReadFragment
) : (View, String) -> Unit {
    override fun invoke(clickView: View, key: String) {
        val viewModel = readFragment.getViewModel()
        // This runs even when feedData is null, because it comes before any feed check.
        FeedbackRepository.addToShownList(viewModel.appPreference, "share")
        viewModel.feedData?.apply {
            isNeedShareBeforeDownload = false
            // Keys missing from the platform map skip the report and the analytics but still reach
            // the share switch below. The report's result is not observed; subscribe only starts
            // it.
            BiTracker.getPlatformMap()[key]?.let { platForm ->
                viewModel.feedRepo.reportShare(type, id, platForm).subscribe()

                val params = AbTestRepository.getRecAbTestParams()
                // A null recPackageId is sent here as the text null, while the pop click below
                // passes it as it is.
                BiTracker.trackPageClick(
                    "201", "draw", "share_channel", params,
                    platForm, id, type.toString(), recPackageId ?: "null"
                )

                BiUtil.trackPopClick(
                    eventName = "popclick_009",
                    view = clickView,
                    popId = "read_share",
                    value = arrayOf(id, type, recPackageId, platForm, typeFlag)
                )
            }
            // An unrecognised key matches no branch, so nothing is shared.
            when (key) {
                "weixin" -> ShareUtil.shareWeChatSession(
                    ShareUtil.ShareModel.ShareModelFactory.fromFeed(this),
                    viewModel.shareListener
                )
                "moment" -> ShareUtil.shareWeChatMoment(
                    ShareUtil.ShareModel.ShareModelFactory.fromFeedAlt(this), viewModel.shareListener
                )
                "qq" -> ShareUtil.shareQQ(
                    ShareUtil.ShareModel.ShareModelFactory.fromFeedPlain(this),
                    viewModel.shareListener
                )
                "qzone" -> ShareUtil.shareQZone(
                    ShareUtil.ShareModel.ShareModelFactory.fromFeedSimple(this),
                    viewModel.shareListener
                )
                "weibo" -> ShareUtil.shareWeibo(
                    ShareUtil.ShareModel.ShareModelFactory.fromFeedTitleOrContent(this),
                    viewModel.shareListener
                )
                "link" -> {
                    // When shareUrl is null, nothing is copied and the listener is not called.
                    shareUrl?.let {
                        ShareUtil.copyLink(it, viewModel.shareListener)
                    }
                }
            }
        }
    }
}
