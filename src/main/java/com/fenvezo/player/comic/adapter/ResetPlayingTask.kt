/*
 * ComicView posts this with a delay equal to the sound's duration, so the same cue cannot restart
 * until it runs.
 */
package com.fenvezo.player.comic.adapter

import com.fenvezo.player.data.comic.ComicMusicData

/** 音效播放时长结束后清除播放状态标识 */
internal class ResetPlayingTask(
    private val musicData: ComicMusicData,
) : Runnable {
    override fun run() {
        musicData.playing = false
    }
}
