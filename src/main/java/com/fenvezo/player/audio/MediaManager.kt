/*
 * Drives every sound channel: a looping track, a user track, a background track, short effects
 * through a sound pool, and preloaded music players cached by original address. Each play call
 * releases that channel's previous MediaPlayer, builds a new one and prepares it asynchronously.
 * The prepared listeners honour the shared paused flag, so audio that becomes ready during a pause
 * starts and is paused at once. pause, resume and stopAll walk the channels in turn, each step in
 * its own try so one failing player does not stop the rest. They also abandon or request focus.
 */
package com.fenvezo.player.audio

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import androidx.core.util.valueIterator
import cn.almenex.common.utils.Logger
import com.fenvezo.player.audio.AudioFocusHelper.AudioFocusCallback
import com.fenvezo.player.util.ResourceLoader

class MediaManager(context: Context) : MusicController {

    private val audioFocusHelper: AudioFocusHelper = AudioFocusHelper(context.applicationContext)
    private val musicCache: MusicCache = MusicCache(context.applicationContext)
    private val effectPool: SoundPlayer = SoundPlayer(context.applicationContext)


    /**
     * Set by pause and cleared by resume and stopAll; every prepared listener here reads it.
     */
    private var paused = false
    /**
     * Only playLooping attaches this listener. It starts whatever player it is given, with no
     * check that the player is still current.
     */
    private val preparedListener: MediaPlayer.OnPreparedListener = object : MediaPlayer.OnPreparedListener {
        override fun onPrepared(player: MediaPlayer) {
            player.start()
            if (paused) {
                Logger.info("MediaManager", "mediaPlayer prepared after paused")
                player.pause()
            }
        }
    }
    /**
     * Passed to each focus request; the interface has no members, so focus changes reach no
     * handler here.
     */
    private val focusCallback: AudioFocusCallback = NoOpFocusCallback()

    var loopPlayer: MediaPlayer? = null
    private var loopUrl: String? = null
    /**
     * Changed only through setVolume, which shares this value with effects and cached music.
     */
    private var loopVolume = 1f

    private var userPlayer: MediaPlayer? = null
    private var userUrl: String? = null
    private var userVolume = 1f
    /**
     * Counts consecutive errors of the user track; it is reset on a successful preparation or
     * after the second failure.
     */
    private var retryCount = 0

    private var bgmPlayer: MediaPlayer? = null
    private var bgmUrl: String? = null
    private var bgmVolume = 1f


    /**
     * One value drives effects, cached music and the looping track. The user and background tracks
     * have their own setters.
     */
    override fun setVolume(volume: Float) {
        // 设置音效音量
        loopVolume = volume
        effectPool.volume = volume
        // 遍历所有音效的播放流ID，设置音量
        for (id in effectPool.streamIds.valueIterator()) {
            effectPool.soundPool?.setVolume(id, volume, volume)
        }

        // 设置音乐缓存音量
        musicCache.volume = volume
        // Stored on the cache as well, so wrappers created later start at this volume.
        musicCache.forEachPlayer { it.updateVolume(volume) }

        // 设置循环播放器音量
        try {
            if (loopPlayer != null) {
                loopPlayer!!.setVolume(volume, volume)
            }
        } catch (e: Exception) {
            // 忽略异常
        }
    }

    /**
     * Stored first, so the next user player is created at this volume even if none exists now.
     */
    override fun setUserVolume(volume: Float) {
        userVolume = volume
        try {
            if (userPlayer != null) {
                userPlayer!!.setVolume(volume, volume)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * A null or empty url releases the current background player and starts nothing new.
     */
    override fun playBgmMusic(url: String?) {
        bgmUrl = url
        Log.i("MediaManager", "playBgmMusic:url = $url")
        // 释放之前的音乐播放器
        try {
            if (bgmPlayer != null) {
                bgmPlayer!!.release()
            }
        } catch (e: java.lang.Exception) {
        }

        // 如果新音乐URL不为空，则创建新的播放器
        if (url != null && !url.isEmpty()) {
            val player = MediaPlayer()
            try {
                // The backup form of the address is both played and handed to the error listener.
                val s = ResourceLoader.toBackupUrl(url)
                player.setDataSource(s)
                player.setLooping(true)
                player.setVolume(bgmVolume, bgmVolume)
                player.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(player: MediaPlayer) {
                        // 确保播放器还是当前的播放器
                        if (bgmPlayer === player) {
                            player.start()
                            if (paused) {
                                player.pause()
                            }
                        }
                    }
                })
                // 设置错误监听器，错误处理为静默
                player.setOnErrorListener(UrlErrorListener(s))
                // Releases the finished player and clears the field, so pause and resume skip it.
                player.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                    override fun onCompletion(player: MediaPlayer?) {
                        try {
                            player?.stop()
                            player?.release()
                        } catch (e: Exception) {
                        }
                        bgmPlayer = null
                    }
                })

                // 设置播放器
                bgmPlayer = player
                // 异步加载资源
                player.prepareAsync()
            } catch (e: Exception) {
                Log.e("MediaManager", "playUserMusic", e)
                try {
                    player.release()
                } catch (ignore: Exception) {
                }
            }
        }
    }

    /**
     * Kept for the next background player as well as applied to the current one.
     */
    override fun setBgmVolume(volume: Float) {
        bgmVolume = volume
        try {
            if (bgmPlayer != null) {
                bgmPlayer!!.setVolume(volume, volume)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Replaces the user track. The callback receives true when the new player prepares and false
     * on each error.
     */
    override fun playUserMusic(url: String?, callback: ((success: Boolean) -> Unit)?) {
        userUrl = url
        Log.i("MediaManager", "+playUserMusic:url = $url")
        try {
            userPlayer?.release()
        } catch (e: Exception) {
            Logger.errorWithThrowable("MediaManager", "playUserMusic release error", e)
        }
        // Null or empty url only stops the previous track.
        if (url.isNullOrEmpty()) {
            return
        }
        val player = MediaPlayer()
        try {
            val s = ResourceLoader.toSecureUrl(url)
            Log.i("MediaManager", "playUserMusic:resolveAppUserPicUrl = $s")

            player.setDataSource(s)
            player.setLooping(false)
            player.setVolume(userVolume, userVolume)
            player.setOnPreparedListener(MediaPlayer.OnPreparedListener { mediaPlayer ->
                if (mediaPlayer == userPlayer) {
                    Log.i("MediaManager", "playUserMusic: prepared url = $url")
                    retryCount = 0
                    mediaPlayer.start()
                    if (paused) {
                        mediaPlayer.pause()
                    }
                    callback?.invoke(true)
                }
            })
            // An error removes this listener, reports false, releases the player and may retry
            // once with the same url and callback. Example: retryCount 0 becomes 1, and 1 < 2, so
            // it retries. A second failure makes it 2 and resets it to 0 with no retry. The
            // callback can therefore see false and then true.
            player.setOnErrorListener(MediaPlayer.OnErrorListener { mediaPlayer, arg1, arg2 ->
                player.setOnErrorListener(null)
                callback?.invoke(false)
                try {
                    mediaPlayer?.release()
                } catch (ignore: Exception) {
                }
                userPlayer = null
                retryCount++
                if (retryCount < 2) {
                    playUserMusic(url, callback)
                } else {
                    retryCount = 0
                }
                true
            })
            // Releases the player once the track ends and clears the field, so resume does not
            // restart it.
            player.setOnCompletionListener(MediaPlayer.OnCompletionListener { mp ->
                try {
                    mp.stop()
                    mp.release()
                } catch (ignore: Exception) {
                }
                userPlayer = null
            })

            player.prepareAsync()
            userPlayer = player
        } catch (e: Exception) {
            Log.e("MediaManager", "playUserMusic", e)
            userPlayer = null
            try {
                player.release()
            } catch (ignore: Exception) {
            }
        }
        Log.i("MediaManager", "-playUserMusic:url = $url")
    }

    /**
     * Releases every channel and drops the sound pool and all cached players. The next play call
     * builds them again; playEffect calls initPool before using the pool. Focus is abandoned and
     * the paused flag is cleared.
     */
    override fun stopAll() {
        Logger.info("MediaManager", "stopAllAudio")
        audioFocusHelper.abandonFocus()
        paused = false

        // 释放循环播放器
        try {
            if (loopPlayer != null) {
                loopPlayer!!.release()
            }
        } catch (ignore: Exception) {
        }
        loopPlayer = null

        // 释放音效池
        try {
            if (effectPool.soundPool != null) {
                effectPool.soundPool!!.release()
            }
        } catch (ignore: Exception) {
        }
        effectPool.soundPool = null

        // 释放所有缓存的音乐播放器
        musicCache.forEachPlayer { it.release() }
        // Emptied after the release loop, so the cache keeps no released wrappers.
        musicCache.players.clear()

        // 释放用户音乐播放器
        try {
            if (userPlayer != null) {
                userPlayer!!.release()
            }
        } catch (ignore: Exception) {
        }

        // 释放背景音乐播放器
        try {
            if (bgmPlayer != null) {
                bgmPlayer!!.release()
            }
        } catch (ignore: Exception) {
        }

        // 清空用户和背景音乐播放器
        userPlayer = null
        bgmPlayer = null
    }

    /**
     * Clears the paused flag before restarting channels, so players that finish preparing later
     * keep playing.
     */
    override fun resume() {
        paused = false

        audioFocusHelper.requestFocus(focusCallback)

        // 恢复循环播放器
        try {
            if (loopPlayer != null) {
                loopPlayer!!.start()
            }
        } catch (ignore: Exception) {
        }

        // 恢复音效池
        try {
            if (effectPool.soundPool != null) {
                // autoResume resumes the streams that autoPause paused in pause.
                effectPool.soundPool!!.autoResume()
            }
        } catch (ignore: Exception) {
        }

        // 恢复所有缓存的音乐播放器
        try {
            musicCache.forEachPlayer {
                // Only players marked by pause are restarted; play() then moves them to state 2.
                if (it.state == 4) {
                    it.play()
                }
            }
        } catch (ignore: Exception) {
        }

        // 恢复用户音乐播放器
        try {
            if (userPlayer != null) {
                userPlayer!!.start()
            }
        } catch (ignore: Exception) {
        }

        // 恢复背景音乐播放器
        try {
            if (bgmPlayer != null) {
                bgmPlayer!!.start()
            }
        } catch (ignore: Exception) {
        }
    }


    /**
     * The flag is set first, so a player that finishes preparing after this call pauses itself
     * right after starting.
     */
    override fun pause() {
        paused = true

        audioFocusHelper.abandonFocus()

        // 暂停循环播放器
        try {
            if (loopPlayer != null) {
                loopPlayer!!.pause()
            }
        } catch (ignore: java.lang.Exception) {
        }

        // 暂停音效池
        try {
            if (effectPool.soundPool != null) {
                effectPool.soundPool!!.autoPause()
            }
        } catch (ignore: java.lang.Exception) {
        }

        // 暂停所有音乐缓存
        try {
            musicCache.forEachPlayer {
                // Every cached player gets state 4 whatever its earlier state; resume uses this
                // mark to pick the players to restart.
                it.state = 4
                it.player?.pause()
            }
        } catch (ignore: java.lang.Exception) {
        }

        // 暂停用户音乐
        try {
            if (userPlayer != null) {
                userPlayer!!.pause()
            }
        } catch (ignore: java.lang.Exception) {
        }

        // 暂停背景音乐
        try {
            if (bgmPlayer != null) {
                bgmPlayer!!.pause()
            }
        } catch (ignore: java.lang.Exception) {
        }
    }


    /**
     * Replaces the looping track with a repeating player for the local form of url. A null or
     * empty url only releases the old one.
     */
    override fun playLooping(url: String?) {
        loopUrl = url
        // 释放之前的播放器
        try {
            if (loopPlayer != null) {
                loopPlayer!!.release()
            }
        } catch (e: Exception) {
        }

        // 如果URL有效，则创建新的播放器
        if (url != null && !url.isEmpty()) {
            val player = MediaPlayer()
            try {
                player.setDataSource(ResourceLoader.toLocalUrl(url))  // 转换为本地URL
                player.setLooping(true)  // 设置循环播放
                player.setVolume(loopVolume, loopVolume)
                player.setOnPreparedListener(preparedListener)
                player.setOnErrorListener(SilentErrorListener)
                // Assigned before preparing, so pause, resume and setVolume reach the player while
                // it loads.
                loopPlayer = player
                player.prepareAsync()
            } catch (ex: Exception) {
                Log.e("MediaManager", "playUserMusic", ex)
                try {
                    player.release()
                } catch (ignore: Exception) {
                }
            }
        }
    }

    /**
     * A sound already loaded for this address is replayed at once, after stopping its stored
     * stream. An unknown address is loaded as a file, with SoundPlayer.LoadCallback kept on the
     * pool as the pending load.
     */
    override fun playEffect(url: String?) {
        val localUrl = ResourceLoader.toLocalUrl(url)
        effectPool.initPool()
        // Returns silently if the pool is still missing after initPool.
        val soundPool = effectPool.soundPool ?: return
        val soundId = effectPool.loadedIds[localUrl]
        if (soundId != null) {
            var streamId = effectPool.streamIds[soundId]
            // A stored stream id above zero marks an earlier stream of this sound, which is
            // stopped before replaying.
            if (streamId > 0) {
                soundPool.stop(streamId.toInt())
            }
            effectPool.playSound(soundId, 0)
        } else {
            effectPool.pendingLoad = SoundPlayer.LoadCallback(effectPool, localUrl)
            ResourceLoader.loadAsFile(
                effectPool.context,
                ResourceLoader.toLocalUrl(localUrl),
                effectPool.pendingLoad!!
            )
        }
    }

    /**
     * Finds or creates the cached player for url and calls play() on it. play() starts the player
     * if it is ready, or marks it to start when preparation ends.
     */
    fun preloadMusic(url: String?) {
        if (url.isNullOrBlank()) {
            return
        }

        val originalUrl = ResourceLoader.toOriginalUrl(url)
        // When no original address can be derived, every cached player is played instead.
        if (originalUrl == null) {
            // 如果 URL 为空，则播放所有缓存的音乐
            musicCache.forEachPlayer { it.play() }
            return
        }

        // 获取或创建缓存的音乐播放器
        val musicPlayer = musicCache.players.getOrPut(originalUrl) {
            CachedMusicPlayer(musicCache.context.applicationContext).apply {
                updateVolume(musicCache.volume)
                if (state != 0)
                    release()

                this.url = originalUrl
                // A fresh wrapper has no player, so a new MediaPlayer is built here.
                val mp = this.player ?: MediaPlayer()
                // Inside apply this resolves to the wrapper's own preparedListener, which starts
                // playback only once play() has set state 2.
                mp.setOnPreparedListener(preparedListener)
                mp.setLooping(looping)
                mp.setVolume(volume, volume)
                // The callback captures mp, so a download that finishes after release or
                // replacement is dropped.
                this.loadCallback = CachedMusicPlayer.CachedMusicPlayerLoadCallback(this, mp)
                ResourceLoader.loadAsFile(this.context, originalUrl, this.loadCallback!!)

                mp.setOnCompletionListener(CachedMusicPlayer.CachedMusicPlayerCompletionListener(this))

                this.player = mp
                // On completion the cache's listener removes and releases this wrapper, so the
                // next call for the address loads it again.
                this.playbackListener = musicCache.releaseListener
            }
        }

        musicPlayer.play()
    }

    // 无操作的音频焦点回调
    private class NoOpFocusCallback : AudioFocusCallback

    private object SilentErrorListener : MediaPlayer.OnErrorListener {
        /**
         * Returning true marks the error as handled, so MediaPlayer does not also invoke the
         * completion listener.
         */
        override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
            return true // 表示错误已处理
        }
    }

    // URL错误监听器
    private class UrlErrorListener(private val url: String) : MediaPlayer.OnErrorListener {
        /**
         * Treats every error as handled, like SilentErrorListener.
         */
        override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
            return true
        }
    }
}
