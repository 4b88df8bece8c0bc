/*
 * Runs a host's live stream on top of a TXLivePusher: the camera preview, starting and stopping
 * the push, beauty and audio settings, looping background music and recovery from network loss.
 * The expected order is initPusher, then prepareLive, then startPush, and release at the end.
 * initPusher builds the pusher and re-applies settings held in the companion object, so they
 * outlive each instance. PushListener turns SDK events into HostCallback calls and into disconnect
 * handling. A disconnect restarts the push and starts a one-minute Timer that ends the push unless
 * event 1002 clears it first through a 10-second delayed check.
 */
package com.evneren.flash.ui.live.host

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import cn.almenex.common.utils.Logger
import com.evneren.flash.model.creation.BackgroundMusicData
import com.evneren.flash.model.live.LiveInfo
import com.tencent.rtmp.ITXLivePushListener
import com.tencent.rtmp.TXLivePushConfig
import com.tencent.rtmp.TXLivePusher
import com.tencent.rtmp.ui.TXCloudVideoView
import java.util.Timer
import java.util.TimerTask

class LivePushUtil {

    var pusher: TXLivePusher? = null
    private var listener: HostCallback? = null
    private var initialized = false
    /**
     * State values: 1 after prepareLive with a non-empty URL, 2 while pushing, -1 when startPush
     * fails, -2 when the push ends on an error or disconnect, and 0 when idle or after a normal
     * stop. Every change goes through changeState, so the listener sees each one.
     */
    internal var state = 0
    internal var liveInfo: LiveInfo? = null
    var flashOn = false
        private set
    private var bgmDisabled = false
    var isPaused = false
    /**
     * Holds the hash code of the view passed to startPreview. It is 0 when that view was null or
     * after stopPreview.
     */
    var previewId = 0
        private set
    var resumed = false
        internal set
    /**
     * Set by switchCamera and cleared only by event 1003, which is logged as the camera opening.
     * Until then, further switch requests are ignored.
     */
    var switchingCamera = false
        private set
    internal var timestamp = 0L
    /**
     * Only changed through setNetTimer, which cancels the timer being replaced.
     */
    private var netTimer: Timer? = null

    /**
     * Marks the first disconnect of the current outage. 0 means no outage, and resetNetTimer sets
     * it back to 0.
     */
    private var disconnectStartTime = 0L
    private var pushUrl = ""


    private inner class PushListener : ITXLivePushListener {

        /**
         * pushListener is created once per instance, so the cover snapshot is taken for the first
         * frame only, even across restartPush.
         */
        private var firstFrameSeen = false

        override fun onPushEvent(event: Int, param: Bundle?) {
            when(event) {
                // push errors; -1307 is the network disconnect
                -1313,
                -1307,
                -1306,
                -1305,
                -1304,
                -1303,
                -1302,
                -1301 -> {
                    // -1307 tries to recover through handleNetDisconnect. The other codes end the
                    // push as disconnected. Either way the listener gets the raw code.
                    if(event == -1307) {
                        handleNetDisconnect()
                    } else {
                        stopPush(true)
                    }
                    listener?.onCountChanged(event)
                }
                1002 ->{
                    // If no further -1307 arrives within 10 s, disconnectTask clears the outage
                    // timer and start time. A -1307 inside that window cancels the pending task.
                    scheduleDisconnectCheck()
                    listener?.onLiveEnded()
                }
                1007 -> {
                    Logger.debug("LivePushUtil", "PUSH_EVT_FIRST_FRAME_AVAILABLE:$param")
                    if (!firstFrameSeen) {
                        firstFrameSeen = true
                        takeSnapshot {
                            Logger.debug("LivePushUtil", "FIRST_FRAME_IMAGE:${it}")
                            if (it != null) {
                                listener?.onCoverLoaded(it)
                            }
                        }
                    }
                }
                1003 -> {
                    switchingCamera = false
                    Logger.info("LivePushUtil", "PUSH_EVT_OPEN_CAMERA_SUCC: $param")
                }
                1101,
                1102 -> {
                    listener?.onProgressChanged(event)
                }
            }
        }

        override fun onNetStatus(status: Bundle?) {
            Logger.debug("LivePushUtil", "onNetStatus:video bitrate = ${status?.getInt("VIDEO_BITRATE")}")
        }
    }

    private val pushListener: PushListener = PushListener()

    val pushConfig = TXLivePushConfig()

    /**
     * Delayed work and Timer callbacks are posted here, so all state changes happen on the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // replays the background music when the current track is about to end
    private val bgmTask = Runnable {
        // This is checked when the task runs, not when it is posted, so a replay queued before
        // release does nothing.
        if (initialized) {
            val path = bgmPath
            if (!path.isNullOrBlank() && !bgmDisabled) {
                pusher?.playBGM(path)
            }
        }
    }


    fun setListener(listener: HostCallback?) {
        this.listener = listener
        Logger.debug("LivePushUtil", "set Listener: $listener")
    }

    fun isPushing() = pusher?.isPushing ?: false

    fun setBeautyLevel(level: Int) {
        // Each setter first stores its value in the companion object, so the value sticks even
        // without a pusher. initPusher then re-applies it.
        beautyLevel = level
        pusher?.setBeautyFilter(0, beautyLevel, whiteLevel, ruddyLevel)
    }

    fun setWhiteLevel(level: Int) {
        whiteLevel = level
        pusher?.setBeautyFilter(0, beautyLevel, whiteLevel, ruddyLevel)
    }

    fun setFilterImage(bitmap: Bitmap?) {
        pusher?.setFilter(bitmap)
        filterImage = bitmap
    }

    fun resetSpecialRatio() {
        specialRatio = 0.5f
        pusher?.setSpecialRatio(0.5f)
    }

    fun setVoiceChangerType(type: Int) {
        voiceChangerType = type
        pusher?.setVoiceChangerType(type)
    }

    fun setBgmVolume(volume: Float) {
        bgmVolume = volume
        pusher?.setBGMVolume(volume)
    }

    fun setBgmPitch(pitch: Float) {
        bgmPitch = pitch
        pusher?.setBGMPitch(pitch)
    }

    fun setMicVolume(volume: Float) {
        micVolume = volume
        pusher?.setMicVolume(volume)
    }

    /**
     * A null path stops the music. A non-null path starts it at once unless bgmDisabled is set.
     */
    fun setBgmPath(path: String?) {
        bgmPath = path
        if (path != null) {
            if(!bgmDisabled) {
                pusher?.playBGM(path)
            }
        } else {
            pusher?.stopBGM()
        }
    }


    fun setPureAudio(mute: Boolean) {
        pureAudio = mute
        // The config is handed to the pusher again so the change takes effect. Without a pusher,
        // pushConfig carries the value into initPusher.
        pushConfig.enablePureAudioPush(mute)
        pusher?.config = pushConfig
    }


    fun initPusher(context: Context) {
        // Calling this again before release does nothing.
        if(initialized) return
        Logger.info("LivePushUtil", "init")
        initialized = true
        if(pusher == null) {
            val pusher = TXLivePusher(context)
            pusher.setPushListener(pushListener)
            try {
                // If decoding fails, the error is swallowed and pushing goes on without a pause
                // image.
                pushConfig.setPauseImg(BitmapFactory.decodeResource(context.resources, com.evneren.flash.R.drawable.img_live_pause_bk))
            } catch (err: Throwable){

            }
            pushConfig.setPauseFlag(3)
            pushConfig.setFrontCamera(!frontCamera)
            pushConfig.enablePureAudioPush(pureAudio)
            pusher.config = pushConfig
            pusher.setBGMNofify(object : TXLivePusher.OnBGMNotify {

                private var bgmStarted = false

                override fun onBGMStart() {
                    bgmStarted = true
                }


                // Example: with 179600 of 180000 ms played, remain is 400, so bgmTask replays the
                // track in 400 ms. Clearing bgmStarted keeps later progress callbacks in that last
                // 500 ms from posting again, until onBGMStart marks the replay.
                override fun onBGMProgress(timeMillisPlayed: Long, timeMillisTotal: Long) {
                    Logger.debug("LivePushUtil", "onBGMProgress: $timeMillisPlayed / $timeMillisTotal")
                    val remain = timeMillisTotal - timeMillisPlayed
                    if (remain < 500 && bgmStarted) {
                        mainHandler.removeCallbacks(bgmTask)
                        bgmStarted = false
                        if (initialized) {
                            mainHandler.postDelayed(bgmTask, remain)
                        }
                    }
                }


                override fun onBGMComplete(code: Int) {
                    Logger.debug("LivePushUtil", "onBGMComplete:${code}")
                }
            })
            // This is assigned before the setters below, because they only act through pusher.
            // setWhiteLevel sends the beauty and ruddy levels too.
            this.pusher = pusher
            setWhiteLevel(whiteLevel)
            setFilterImage(filterImage)
            setBgmPath(bgmPath)
            setBgmPitch(bgmPitch)
            setBgmVolume(bgmVolume)
            setMicVolume(micVolume)
            setVoiceChangerType(voiceChangerType)
        }
    }

    private val disconnectTask = Runnable { resetNetTimer() }

    /**
     * Any pending check is removed first, so repeated 1002 events only push the 10 s deadline
     * back.
     */
    private fun scheduleDisconnectCheck() {
        mainHandler.removeCallbacks(disconnectTask)
        mainHandler.postDelayed(disconnectTask, DISCONNECT_CHECK_DELAY)
    }


    /**
     * Example: if the first loss is at t=0, a second loss at t=45 s only restarts, but one at t=70
     * s stops the push. The Timer stops it at t=60 s anyway unless it was cleared.
     */
    private fun handleNetDisconnect() {
        mainHandler.removeCallbacks(disconnectTask)
        if (disconnectStartTime > 0L) {
            Logger.info("LivePushUtil", "startNetDisconnectTimer：timer already start")
            val curr = System.currentTimeMillis()
            if (disconnectStartTime > 0L && curr - disconnectStartTime > 60000L) {
                Logger.info("LivePushUtil", "startNetDisconnectTimer：need stop push")
                stopPush(true)
            } else {
                Logger.info("LivePushUtil", "startNetDisconnectTimer：just restart push")
                restartPush()
            }
        } else {
            restartPush()
            Logger.info("LivePushUtil", "startNetDisconnectTimer")
            disconnectStartTime = System.currentTimeMillis()
            val timer = Timer("live-push-net-disconnect")
            timer.schedule(NetDisconnectTask (this), 60000, 60000)
            setNetTimer(timer)
        }
    }

    /**
     * Passing the current timer is a no-op, so it is not cancelled by mistake. Cancelling the old
     * timer also drops its pending NetDisconnectTask.
     */
    private fun setNetTimer(timer: Timer?) {
        if (netTimer == timer) return
        netTimer?.cancel()
        netTimer = timer
    }


    private fun resetNetTimer() {
        setNetTimer(null)
        disconnectStartTime = 0L
    }


    /**
     * This reuses the stored URL and leaves state unchanged.
     */
    private fun restartPush() {
        Logger.info("LivePushUtil", "restart：重启推流")
        pusher?.stopPusher()
        pusher?.startPusher(pushUrl)
    }

    /**
     * It only runs from state 0 or below. Without a push URL, state stays where it was.
     */
    fun prepareLive(liveInfo: LiveInfo) {
        if (state > 0) {
            Logger.info("LivePushUtil", "prepare:already prepared")
            return
        }
        Logger.info("LivePushUtil", "prepare to live: $liveInfo")
        this.pushUrl = liveInfo.studioInfo?.pushUrl ?: ""
        this.liveInfo = liveInfo
        if (pushUrl.isNotEmpty()) {
            changeState(1)
        }
    }


    /**
     * Returns -1 with no pusher, and 0 with no state change if already pushing. Otherwise it
     * returns the SDK result, where 0 moves state to 2 and anything else to -1.
     */
    fun startPush(): Int {
        if (!initialized) {
            throw IllegalStateException("已经release或未调用prepare")
        }
        val pusher = pusher ?: return -1
        if ( pusher.isPushing) {
            return 0
        }
        val ret = pusher.startPusher(pushUrl)
        changeState(when(ret) {
            0 -> 2
            -5 -> {
                Logger.error("LivePushUtil", "startPush licence 错误")
                -1
            }
            else -> -1
        })
        Logger.info("LivePushUtil", "startPush")
        return ret
    }

    /** 停止推流 **/
    fun stopPush(disconnected: Boolean) {
        // The outage timer is cleared first, so a stop ends any recovery in progress. Only state 2
        // is changed: a disconnect gives -2, otherwise 0.
        resetNetTimer()
        val pusher = pusher ?: return
        if (pusher.isPushing) {
            pusher.stopPusher()
            Logger.errorWithThrowable("LivePushUtil","stopPush", RuntimeException("stopPush"))
        }
        this.pusher?.stopBGM()
        if(state == 2) {
            if (disconnected) {
                changeState(-2)
            } else {
                changeState(0)
            }
        }
    }


    /**
     * The listener is called synchronously, on whichever thread calls this.
     */
    private fun changeState(state: Int) {
        this.state = state
        listener?.onStatusChanged(state)
        Logger.error("LivePushUtil", "changeState:${state}, $listener")
    }

    fun startPreview(preview: TXCloudVideoView?) {
        val pusher = pusher ?: return
        pusher.startCameraPreview(preview)
        previewId = preview?.hashCode() ?: 0
        Logger.info("LivePushUtil", "startPreview")
    }

    fun stopPreview() {
        pusher?.stopCameraPreview(false)
        previewId = 0
        Logger.info("LivePushUtil", "stopPreview")
    }

    fun takeSnapshot(block: (Bitmap?) -> Unit) {
        // Without a pusher the callback runs at once with null. Otherwise it runs whenever the SDK
        // delivers the image.
        val pusher = pusher ?: return block(null)
        pusher.snapshot(SnapshotCallback(block))
    }

    /**
     * The push is stopped while pusher is still set, since stopPush needs it. Clearing initialized
     * turns any queued bgmTask into a no-op and makes startPush throw. Companion settings are
     * kept.
     */
    fun release() {
        pusher?.stopBGM()
        pusher?.startCameraPreview(null)
        stopPreview()
        if (isPushing()) {
            stopPush(false)
        }
        if (state > 0) {
            changeState(0)
        }
        initialized = false
        pusher?.setPushListener(null)
        pusher = null
        setListener(null)
        pushUrl = ""
        liveInfo = null
        Logger.info("LivePushUtil", "release")
    }

    fun switchCamera() {
        val pusher = pusher ?: return
        if (switchingCamera) return
        switchingCamera = true
        // The SDK switch and the stored frontCamera flag are toggled together, so the next
        // initPusher starts on the last camera used.
        pusher.switchCamera()
        frontCamera = !frontCamera
        pusher.config.setFrontCamera(!frontCamera)
    }


    fun toggleFlashLight() {
        val pusher = pusher ?:return
        // Tracks the state requested here, not a state read back from the device.
        flashOn = !flashOn
        pusher.turnOnFlashLight(flashOn)
    }


    /**
     * Settings here are shared by every instance and survive release. Each reset function restores
     * the initial value from this block.
     */
    companion object {
        private const val DISCONNECT_CHECK_DELAY = 10000L
        private var frontCamera = false
        private var pureAudio = false
        private var beautyLevel = 3
        private var whiteLevel = 5
        private var ruddyLevel = 2
        private var specialRatio = 0.5f
        private var filterImage: Bitmap? = null
        /**
         * Only stored and read through the accessors below. It is not used by the push logic here.
         */
        private var retryCount = 0
        private var bgmPath: String? = null
        private var bgmVolume = 0.2f
        private var bgmPitch = 0f
        private var micVolume = 1.6f
        private var voiceChangerType = 0
        /**
         * Only stored here. Playback goes through bgmPath.
         */
        internal var backgroundMusic: BackgroundMusicData? = null


        fun setBackgroundMusic(bgm: BackgroundMusicData?) {
            backgroundMusic = bgm
        }

        fun getBackgroundMusic(): BackgroundMusicData? = backgroundMusic


        fun setRetryCount(count: Int) {
            retryCount = count
        }

        fun getRetryCount() = retryCount

        fun resetRetryCount() {
            retryCount = 0
        }


        fun resetFilterImage() {
            filterImage = null
        }

        fun isFrontCamera() = frontCamera

        fun getBeautyLevel() = beautyLevel

        fun getWhiteLevel() = whiteLevel

        fun getVoiceChangerType() = voiceChangerType

        fun getBgmVolume() = bgmVolume

        fun getBgmPitch() = bgmPitch

        fun getMicVolume() = micVolume

        fun getBgmPath() = bgmPath


        fun resetBeautyLevel() {
            beautyLevel = 3
        }

        fun resetWhiteLevel() {
            whiteLevel = 5
        }

        fun resetRuddyLevel() {
            ruddyLevel = 2
        }

        fun resetBgmVolume() {
            bgmVolume = 0.2f
        }

        fun resetBgmPitch() {
            bgmPitch = 0f
        }

        fun resetMicVolume() {
            micVolume = 1.6f
        }

        fun resetBgmPath() {
            bgmPath = null
        }

        fun resetFrontCamera() {
            frontCamera = false
        }

        fun resetPureAudio() {
            pureAudio = false
        }
    }

    /**
     * run executes on the Timer thread. It posts to the main handler, so stopPush and the state
     * change happen on the main thread. It keeps a reference to the instance until the timer is
     * cancelled.
     */
    private class NetDisconnectTask(private val livePushUtil: LivePushUtil) : TimerTask() {
        override fun run() {
            livePushUtil.mainHandler.post {
                livePushUtil.setNetTimer(null)
                livePushUtil.stopPush(true)
            }
        }

    }
}
