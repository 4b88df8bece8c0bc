/*
 * Handles a share click. It asks the read recommendation view model to share the current feed, and
 * hides the download guide only when that call returns true. When feed data is present it then
 * sends two analytics events, a BiRules event and a popclick_010 pop click, each carrying the
 * feed's id, type and recPackageId.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil

internal class CreateShareHandler(
    private val readFragment: ReadFragment
) : (View) -> Unit {

    override fun invoke(clickView: View) {
        with(readFragment) {
            if (getReadRecViewModel().shareFeed(requireActivity())) { // 分享
                getViewModel().hideDownloadGuide()
            }
            // The analytics run whether or not sharing returned true, and are skipped entirely
            // when feedData is null. A missing author id is sent as an empty string.
            getViewModel().feedData?.let { feed ->
                BiRules.trackEvent(
                    "click,draw,create,201",
                    ReadViewModel.getReportParams(),
                    feed.userInfo?.userId ?: "",
                    feed.id,
                    feed.type.toString(),
                    feed.recPackageId.toString()
                )

                BiUtil.trackPopClick(
                    eventName = "popclick_010",
                    view = clickView,
                    popId = "read_share",
                    value = arrayOf(feed.id, feed.type, feed.recPackageId, feed.typeFlag)
                )
            }
        }
    }
}
