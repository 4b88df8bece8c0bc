/*
 * Takes videoUrl from each emitted VideoData and passes only that URL to
 * ReadFragment.forwardShowVideo.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.model.feed.VideoData

internal class VideoUrlObserver(
    private val readFragment: ReadFragment
) : Observer<VideoData> {
    override fun onChanged(videoData: VideoData) {
        readFragment.forwardShowVideo(videoData.videoUrl)
    }
}
