/*
 * A Runnable that logs the video's current position, then resets and restarts the fragment's
 * progress tracker, and skips both calls when there is no tracker.
 */
package com.evneren.flash.ui.read.v3

import cn.almenex.common.utils.Logger
import com.evneren.flash.widget.player.VideoView2

internal class RestartVideoTask(private val video: VideoView2, private val fragment: ReadFragment) : Runnable {
    override fun run() {
        Logger.debug(
                "ReadFragment",
                "restartVideo: currentPosition=${video.currentPosition}"
        )
        fragment.progressTracker?.reset()
        fragment.progressTracker?.start()
    }
}
