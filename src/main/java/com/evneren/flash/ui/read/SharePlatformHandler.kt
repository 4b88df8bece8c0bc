package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.data.repository.FeedbackPrefs
import com.evneren.flash.utils.ShareUtil
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil

internal class SharePlatformHandler(private val fragment: ReadFragment) : (View, String) -> Unit {

    override fun invoke(view: View, platform: String) {
        val viewModel = fragment.viewModel

        // Recorded before the feed check, so it runs even when there is no current feed.
        FeedbackPrefs.addToShownList(viewModel.appPreferences, "share")

        viewModel.currentFeed?.let { feed ->
            feed.needShareBeforeDownload = false

            // Platforms missing from the map skip the share report and tracking, but sharing below
            // still runs.
            BiTracker.getPlatformMap()[platform]?.let { newPlatform ->
                viewModel.feedRepository.shareFeed(feed.type, feed.id, newPlatform).subscribe()
                val params = viewModel.buildStatParams()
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

            // Unrecognised platform strings share nothing; "link" also does nothing when shareUrl
            // is null.
            when (platform) {
                "moment" -> ShareUtil.shareWeChatMoment(ShareUtil.ShareModel.fromFeedAlt(feed), viewModel.shareCallback)
                "weixin" -> ShareUtil.shareWeChatSession(ShareUtil.ShareModel.fromFeed(feed), viewModel.shareCallback)
                "qq" -> ShareUtil.shareQQ(ShareUtil.ShareModel.fromFeedPlain(feed), viewModel.shareCallback)
                "link" -> feed.shareUrl?.let { feedUrl ->
                    ShareUtil.copyLink(feedUrl, viewModel.shareCallback)
                }
                "qzone" -> ShareUtil.shareQZone(ShareUtil.ShareModel.fromFeedSimple(feed), viewModel.shareCallback)
                "weibo" -> ShareUtil.shareWeibo(ShareUtil.ShareModel.fromFeedTitleOrContent(feed), viewModel.shareCallback)
            }
        }
    }
}
