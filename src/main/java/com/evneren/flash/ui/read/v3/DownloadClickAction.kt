/*
 * Handles a download tap: video feeds that allow download fetch the video URL, and other feeds
 * save the visible comic block. Both paths hide the download guide only when the download call
 * returns true, and both track "popclick_040" under popId "read_share".
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.utils.analytics.BiUtil

class DownloadClickAction(private val fragment: ReadFragment) : (View) -> Unit {
    override fun invoke(v: View) {

        val data = fragment.viewModel.feedData
        // With no feedData the tap does nothing, not even tracking.
        if (data != null) {
            if (fragment.viewModel.isVideoFeed && fragment.viewModel.isDownloadAllowed) {
                // A null videoUrl is passed as an empty string.
                if (fragment.readRecViewModel.downloadVideo(v, data.videoUrl ?: "")) {
                    fragment.viewModel.hideDownloadGuide()
                }
                BiUtil.trackPopClick("popclick_040", v, popId = "read_share",
                        value = arrayOf(data.id, data.type, data.recPackageId))
            } else {
                // If no comic block is visible, nothing is downloaded or tracked.
                val comicBlock = fragment.comicView?.findVisibleBlock()
                if (comicBlock != null) {
                    // The query part is dropped, e.g. "a/p1.jpg?x=1" becomes "a/p1.jpg"; a null
                    // URL gives "".
                    val img = ImageData(comicBlock.getAbsoluteFileUrl()?.substringBefore('?') ?: "",
                            comicBlock.getHeight(), comicBlock.getWidth())
                    if (fragment.readRecViewModel.onDownloadClick(v, img)) {
                        fragment.viewModel.hideDownloadGuide()
                    }
                    BiUtil.trackPopClick("popclick_040", v, popId = "read_share",
                            value = arrayOf(data.id, data.type, data.recPackageId))
                }
            }
        }
    }
}
