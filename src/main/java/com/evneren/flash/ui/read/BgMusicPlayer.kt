/*
 * Plays one background music track at a time on its own looper thread and reports play state back
 * through a handler bound to the thread that created BgMusicPlayer. The public methods only pack a
 * command into a Message for PlayerHandler, which owns the MediaPlayer and runs prepare, start,
 * pause and stop away from the calling thread. play must come first: it creates the HandlerThread
 * and handler on demand, and every other command is dropped while no handler exists. release frees
 * the player at once, then queues a quit message whose handler posts back to clear the thread and
 * handler, so a later play builds fresh ones.
 */
package com.evneren.flash.ui.read

import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import cn.almenex.common.utils.Logger

/**
 * playStateChange receives the playing state PlayerHandler reports, always delivered through
 * mainHandler.
 */
class BgMusicPlayer(private val playStateChange: (Boolean) -> Unit) {

    /**
     * Copied into PlayerHandler only when ensureHandler creates it, so it must be set before the
     * first play, or before the next play after a release, to take effect.
     */
    var onErrorCallback: ((Throwable?) -> Unit)? = null
    var playerHandler: PlayerHandler? = null
    /**
     * Requested state, set by play and cleared by stop and release without waiting for the player;
     * the actual state arrives through playStateChange.
     */
    var playing = false
    var currentPath: String? = null

    private var handlerThread: HandlerThread? = null
    /**
     * The no-argument Handler binds to the looper of the thread constructing BgMusicPlayer, so
     * that thread needs a looper; all callbacks are posted there.
     */
    private val mainHandler = Handler()

    fun play(bgMusicPath: String?, isLoop: Boolean, volume: Int): Boolean {
        Logger.debug(TAG, "play+")
        // Null or empty paths return false before any state changes or any thread starts.
        if (bgMusicPath.isNullOrEmpty()) return false
        playing = true
        currentPath = bgMusicPath
        ensureHandler()
        // The loop flag travels as arg1 (1 or 0) and the volume as arg2 in percent; PlayerHandler
        // divides it by 100, so 50 becomes 0.5f.
        postMessage(MSG_TYPE_PLAY, bgMusicPath, if (isLoop) 1 else 0, volume)
        Logger.debug(TAG,"play-")
        return true
    }

    fun playDefault(bgMusicPath: String?): Boolean {
        // Loops at volume 50, which is 0.5f gain on both channels.
        return play(bgMusicPath, true, 50)
    }

    fun pause() {
        Logger.debug(TAG, "pause+")
        sendCommand(MSG_TYPE_PAUSE)
        Logger.debug(TAG, "pause-")
    }

    fun resume() {
        Logger.debug(TAG,"resume+")
        sendCommand(MSG_TYPE_RESUME)
        Logger.debug(TAG,"resume-")
    }

    fun stop() {
        playing = false
        Logger.debug(TAG,"stop+")
        currentPath = null
        sendCommand(MSG_TYPE_STOP)
        Logger.debug(TAG,"stop-")
    }

    fun release() {
        playing = false
        Logger.debug(TAG, "release+")
        // Runs directly on the caller's thread, so the MediaPlayer is freed even while queued
        // commands are still waiting; the quit message then releases again on the player thread.
        playerHandler?.forceRelease()
        sendCommand(MSG_TYPE_QUIT_THREAD)
        Logger.debug(TAG, "release-")
    }

    private fun sendCommand(command: Int) {
        postMessage(command, null, 0, 0)
    }

    private fun postMessage(command: Int, obj: Any?, arg1: Int, arg2: Int) {
        // Before the first play, or after the thread has been cleared, commands are silently
        // dropped.
        val handler = playerHandler ?: return
        val message = Message.obtain()
        message.what = command
        message.obj = obj
        message.arg1 = arg1
        message.arg2 = arg2
        handler.sendMessage(message)
    }

    private fun ensureHandler() {
        // Only one thread is kept; it stays until quitHandlerThread clears this field.
        if (handlerThread !== null) return
        val handlerThread = HandlerThread(TAG)
        handlerThread.start()
        val playerHandler = PlayerHandler(handlerThread.looper, {
            mainHandler.post { playStateChange.invoke(it) }
        }, {
            // Clearing is posted to mainHandler, so the fields are reset on the thread that
            // created this player after the quit message has been handled.
            mainHandler.post { quitHandlerThread() }
        })
        playerHandler.onErrorCallback = onErrorCallback
        this.playerHandler = playerHandler
        this.handlerThread = handlerThread
    }

    private fun quitHandlerThread() {
        handlerThread?.quit()
        handlerThread = null
        playerHandler = null
        Logger.debug(TAG, "ensureHandler$> handler thread quit ")
    }

    companion object {

        private const val TAG = "BgMusicPlayer"

        private const val MSG_TYPE_PLAY = 0x1
        private const val MSG_TYPE_PAUSE = 0x2
        private const val MSG_TYPE_RESUME = 0x3
        private const val MSG_TYPE_STOP = 0x4
        private const val MSG_TYPE_QUIT_THREAD = 0x5
    }

    // Executes player commands on the background music thread
    class PlayerHandler(looper: Looper, private val onPlayStateChange: (Boolean) -> Unit, private val onReleased: () -> Unit) : android.os.Handler(looper) {

        /**
         * Volatile because forceRelease can null it from the caller's thread while the looper
         * thread is using it.
         */
        @Volatile private var player: MediaPlayer? = null
        /**
         * Empty means stopped or released; PAUSE and RESUME are ignored while it is empty, and
         * PLAY checks it again after prepare.
         */
        private var currentPath = ""
        var onErrorCallback: ((Throwable?) -> Unit)? = null

        fun forceRelease() {
            currentPath = ""
            try {
                player?.release()
                player = null
            } catch (e: Throwable) {
                Logger.errorWithThrowable(TAG, "forceRelease", e)
            }
        }

        override fun handleMessage(msg: Message?) {
            msg ?: return
            try {
                val command = msg.what
                when (command) {
                    MSG_TYPE_PLAY -> {
                        val path = msg.obj?.toString()
                        val isLoop = msg.arg1 == 1
                        // Converts integer percent to float gain: arg2 of 50 gives 0.5f, 100 gives
                        // 1.0f.
                        var volume = msg.arg2 / 100f
                        Logger.info(TAG, "playInternal:path=$path, loop=$isLoop, volume=${volume}")
                        if (!path.isNullOrEmpty()) {
                            // An existing player is reused after reset, which returns it to the
                            // idle state from any state, including after STOP.
                            val player = player ?: MediaPlayer()
                            this.player = player
                            player.reset()
                            player.isLooping = isLoop
                            currentPath = path
                            try {
                                player.setDataSource(currentPath)
                                // Synchronous prepare blocks only this looper thread, not the
                                // caller.
                                player.prepare()
                                player.setVolume(volume, volume)
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not go on to call a completion listener for it.
                                player.setOnErrorListener { _, what, extra ->
                                    onErrorCallback?.invoke(RuntimeException("what=$what, extra=$extra"))
                                    true
                                }
                                // A stop or a newer player may have come in meanwhile
                                if (currentPath.isEmpty() || this.player !== player) {
                                    player.release()
                                    onPlayStateChange.invoke(false)
                                } else {
                                    player.start()
                                    onPlayStateChange.invoke(player.isPlaying)
                                }
                            } catch (e: Throwable) {
                                Logger.errorWithThrowable(TAG, "playInternal", e)
                                // Failures in setDataSource or prepare are logged and passed to
                                // onErrorCallback; no play-state change is reported for them.
                                onErrorCallback?.invoke(e)
                            }
                        }
                    }
                    MSG_TYPE_PAUSE -> {
                        if (currentPath.isNotEmpty()) {
                            val player = player
                            if (player != null) {
                                try {
                                    player.pause()
                                    onPlayStateChange.invoke(false)
                                } catch (e: Throwable) {
                                    Logger.errorWithThrowable(TAG, "pauseInternal", e)
                                }
                            }
                        }
                    }
                    MSG_TYPE_RESUME -> {
                        // After a stop the path is empty, so resume does nothing and a new play is
                        // needed.
                        if (currentPath.isNotEmpty()) {
                            val player = player
                            if (player != null) {
                                try {
                                    player.start()
                                    onPlayStateChange.invoke(player.isPlaying)
                                } catch (e: Throwable) {
                                    Logger.errorWithThrowable(TAG, "resumeInternal", e)
                                }
                            }
                        }
                    }
                    MSG_TYPE_STOP -> {
                        currentPath = ""
                        val player = player
                        if (player != null) {
                            try {
                                // The player stays in the stopped state and is reset by the next
                                // PLAY.
                                player.stop()
                                onPlayStateChange.invoke(false)
                            } catch (e: Throwable) {
                                Logger.errorWithThrowable(TAG, "stopInternal", e)
                            }
                        }
                    }
                    MSG_TYPE_QUIT_THREAD -> {
                        // Releases again in case commands ran after the direct forceRelease call,
                        // reports not playing, then asks the owner to quit the thread.
                        forceRelease()
                        onPlayStateChange.invoke(false)
                        onReleased.invoke()
                    }
                }
            } catch (e: Throwable) {
                // Any escaped exception is logged here, so one failed command does not end the
                // looper thread.
                Logger.errorWithThrowable(TAG, "handleMessage", e)
            }
            super.handleMessage(msg)
        }
    }
}
