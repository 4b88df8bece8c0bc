/*
 * Runnable that logs the video's current position, then resets and restarts the fragment's
 * progressTimer.
 */
package com.evneren.flash.ui.read

import cn.almenex.common.utils.Logger
import com.evneren.flash.widget.player.VideoView2

/**
 * 视频重启任务：记录当前播放位置，并重置、重新启动进度计时器。
 */
internal class RestartVideoTask(
    private val videoView: VideoView2,
    private val fragment: ReadFragment
) : Runnable {
    override fun run() {
        Logger.debug("ReadFragment", "restartVideo: currentPosition=${videoView.currentPosition}")
        // Reset comes before start so counting begins from the reset state; a null timer skips
        // both calls.
        fragment.progressTimer?.reset()
        fragment.progressTimer?.start()
    }
}
