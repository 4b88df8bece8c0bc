/*
 * Runs a share to one platform: marks share as shown in feedback prefs, clears the feed's
 * share-before-download flag, reports and logs the share when the platform maps to a known name,
 * then starts the platform's own share flow with the view model's listener.
 */
package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.data.repository.FeedbackRepository.FeedbackPrefs
import com.evneren.flash.utils.ShareUtil
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil

internal class SharePlatformHandler(private val fragment: ReadFragment) : (View, String) -> Unit {

    override fun invoke(view: View, platform: String) {
        val viewModel = fragment.viewModel

        FeedbackPrefs.addToShownList(viewModel.appPreference, "share")

        // With no feed data, only the prefs entry is written.
        viewModel.feedData?.let { feed ->
            feed.isNeedShareBeforeDownload = false

            // Unmapped platforms skip reporting and logging but still reach the share switch
            // below.
            BiTracker.getPlatformMap()[platform]?.let { newPlatform ->
                viewModel.feedRepo.shareFeed(feed.type, feed.id, newPlatform).subscribe()
                val params = viewModel.buildStatParams()
                // A missing recPackageId is logged as the text "null".
                BiTracker.trackPageClick("201",
                    "draw",
                    "share_channel",
                    params,
                    newPlatform,
                    feed.id,
                    feed.type.toString(),
                    feed.recPackageId ?: "null"
                )
                BiUtil.trackPopClick("popclick_009", view,
                    "read_share", value = arrayOf(feed.id, feed.type, feed.recPackageId, newPlatform))
            }

            // Matches the raw platform name, not the mapped one; link needs a non-null shareUrl,
            // and unknown names share nothing.
            when (platform) {
                "moment" -> ShareUtil.shareWeChatMoment(ShareUtil.ShareModel.fromFeedAlt(feed), viewModel.shareListener)
                "weixin" -> ShareUtil.shareWeChatSession(ShareUtil.ShareModel.fromFeed(feed), viewModel.shareListener)
                "qq" -> ShareUtil.shareQQ(ShareUtil.ShareModel.fromFeedPlain(feed), viewModel.shareListener)
                "link" -> feed.shareUrl?.let { feedUrl ->
                    ShareUtil.copyLink(feedUrl, viewModel.shareListener)
                }
                "qzone" -> ShareUtil.shareQZone(ShareUtil.ShareModel.fromFeedSimple(feed), viewModel.shareListener)
                "weibo" -> ShareUtil.shareWeibo(ShareUtil.ShareModel.fromFeedTitleOrContent(feed), viewModel.shareListener)
                else -> Unit
            }
        }
    }
}
