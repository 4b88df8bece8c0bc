/*
 * Handles the save button in the share menu. For a video feed where download is allowed, it saves
 * the video. Otherwise it saves the image block now visible in the comic view. Both paths log
 * popclick_040.
 */
package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.utils.analytics.BiUtil

internal class ImageClickHandler(private val fragment: ReadFragment) : (View) -> Unit {

    override fun invoke(it: View) {
        // Nothing is saved or logged while the view model has no feed data.
        fragment.viewModel.feedData?.let { feed ->
            if (fragment.viewModel.isVideoFeed && fragment.viewModel.isDownloadAllowed) {
                // Refresh is hidden only when the save call returns true.
                if (fragment.readRecViewModel.saveVideo2(it, feed.videoUrl ?: "")) {
                    fragment.viewModel.hideRefresh()
                }
                BiUtil.trackPopClick("popclick_040", it, "read_share", value = arrayOf(feed.id, feed.type, feed.recPackageId))
            } else {
                // With no visible block nothing is saved or logged. The saved URL drops its query,
                // so a.jpg?w=100 becomes a.jpg, and the block's height and width are used as they
                // are.
                fragment.comicView?.findVisibleBlock()?.let { visibleBlock ->
                    val cacheImage = ImageData(visibleBlock.getAbsoluteFileUrl()?.substringBefore('?') ?: "", visibleBlock.getHeight(), visibleBlock.getWidth())
                    if (fragment.readRecViewModel.onSaveImageClick(it, cacheImage)) {
                        fragment.viewModel.hideRefresh()
                    }
                    BiUtil.trackPopClick("popclick_040", it, "read_share", value = arrayOf(feed.id, feed.type, feed.recPackageId))
                }
            }
        }
    }
}
