/*
 * Extracts videoUrl from each VideoData and passes only that field to the fragment's showVideoUrl.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.model.feed.VideoData

/** 视频 URL 变化观察者 */
internal class VideoUrlObserver(private val fragment: ReadFragment) : Observer<VideoData> {
    override fun onChanged(it: VideoData) { fragment.showVideoUrl(it.videoUrl) }
}
