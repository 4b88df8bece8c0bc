/*
 * Passes the emitted video's videoUrl to the fragment's showVideoView, with no check for an empty
 * URL.
 */
package com.evneren.flash.ui.read.old

import androidx.lifecycle.Observer
import com.evneren.flash.model.feed.VideoData

/**
 * 视频URL监听器
 * 处理视频URL变化
 */
internal class VideoUrlObserver(private val fragment: OldReadFragment) : Observer<VideoData> {

    override fun onChanged(value: VideoData) {
        fragment.showVideoView(value.videoUrl)
    }
}
