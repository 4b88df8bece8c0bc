/*
 * Wraps one MediaPlayer with a small state code so that a play request made before preparation
 * ends is still honoured. play() records state 2, and the prepared listener starts playback only
 * if it finds that state; otherwise it records state 1. The load callback feeds the downloaded
 * file to the player only while the wrapper still holds that same player. The completion listener
 * reports the end to playbackListener and then resets the state to 1.
 */
package com.fenvezo.player.audio

import android.content.Context
import android.media.MediaPlayer
import com.fenvezo.player.util.TargetCallback
import java.io.File

internal class CachedMusicPlayer(internal val context: Context) {

    companion object {

    }

    // 0：无播放器，1：已准备好或播放完毕，2：播放中，4：已暂停
    internal var state = 0
    internal var player: MediaPlayer? = null
    internal var looping = false
    internal var loadCallback: TargetCallback<File>? = null
    internal var url: String = ""
    internal var volume: Float = 1f
    internal var playbackListener: PlaybackListener? = null

    /**
     * Example: play() during loading moves state from 0 to 2, so preparation starts playback at
     * once. Without that call, preparation only records state 1.
     */
    internal val preparedListener = MediaPlayer.OnPreparedListener { mp ->
        if (state == 2) {
            mp.start()
        } else {
            state = 1
        }
    }


    private fun disableLooping() {
        looping = false
        player?.setLooping(false)
    }

    /**
     * From state 0 only the intent is stored, and the prepared listener starts the player later.
     * From state 2 nothing restarts.
     */
    internal fun play() {
        // 已准备好或已暂停时开始播放
        if (state > 0 && state != 2) {
            player?.start()
        }
        state = 2
    }


    /**
     * Clears the player, looping, state and load callback, so a file that arrives later is ignored
     * by the check in onLoaded.
     */
    internal fun release() {
        val mp = this.player
        if (mp != null) {
            mp.release()
        }
        this.player = null
        disableLooping()
        state = 0
        loadCallback = null
    }


    /**
     * The volume is kept for the load callback, which applies it again after setting the data
     * source.
     */
    internal fun updateVolume(value: Float) {
        this.volume = value
        this.player?.setVolume(value, value)
    }

    internal interface PlaybackListener {
        fun onFinished(music: CachedMusicPlayer)
    }

    internal class CachedMusicPlayerLoadCallback(private val music: CachedMusicPlayer, private val mediaPlayer: MediaPlayer) : TargetCallback<File> {

        override fun onLoadFailed() {
            super.onLoadFailed()
        }

        override fun onLoaded(resource: File) {
            // This skips a file that arrives after the wrapper was released or given another
            // player.
            if (music.player == mediaPlayer) {
                try {
                    mediaPlayer.setDataSource(resource.absolutePath)
                    mediaPlayer.prepareAsync()
                    mediaPlayer.setVolume(music.volume, music.volume)
                } catch (ignore: Exception) {
                    // 忽略异常，放弃播放此音频
                }
            }
        }
    }

    internal class CachedMusicPlayerCompletionListener(private val music: CachedMusicPlayer) : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mp: MediaPlayer?) {
            // The listener runs first, so state becomes 1 even when the listener has just released
            // this wrapper.
            music.playbackListener?.onFinished(music)
            music.state = 1
        }
    }
}
