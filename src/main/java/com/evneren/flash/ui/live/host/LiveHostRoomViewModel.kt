/*
 * Drives the host side of a live room: it owns a LivePushUtil pusher, starts and stops both the
 * stream and the server-side live session, and exposes state to the UI through LiveData. Room
 * events from the base class feed a Stat accumulator with members, messages and gifts. A
 * one-second timer task turns those stats and the elapsed time into a heat number, uploads it with
 * throttling and checks the background timeout. launch must run before startPush or startPreview,
 * which need the LiveInfo it stores. Token errors from repository calls and a profile reset both
 * end in checkApiException(), which stops the push.
 */
package com.evneren.flash.ui.live.host

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import cn.almenex.common.network.NetType
import cn.almenex.common.network.NetTypeListener
import cn.almenex.common.network.NetworkMonitor
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.net.NetworkUtils
import com.fenvezo.player.util.ResourceLoader.toSecureUrl
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.R
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.config.BooleanPreference
import com.evneren.flash.data.repository.LiveRepository
import com.evneren.flash.model.creation.BackgroundMusicData
import com.evneren.flash.model.live.GiftMessage
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.model.live.LiveThemeData
import com.evneren.flash.model.live.Message
import com.evneren.flash.model.live.SyncMessageData
import com.evneren.flash.ui.base.PagedListData
import com.evneren.flash.ui.live.IMMessageManager
import com.evneren.flash.ui.live.common.BaseLiveMessageViewModel
import com.evneren.flash.ui.live.host.viewmodel.BgImageViewModel
import com.evneren.flash.ui.live.host.viewmodel.ThemeViewModel
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.TimeFormatUtils
import com.evneren.flash.utils.formatCount
import com.evneren.flash.utils.formatFloat
import com.evneren.lib.core.utils.ToastUtils
import com.tencent.rtmp.ui.TXCloudVideoView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.math.max

class LiveHostRoomViewModel(
        internal val liveRepo: LiveRepository,
        private val currentUser: UserProfileRepository,
        context: Context,
        fileConfig: AppDirectories,
        private val sharedPreferences: SharedPreferences)
    : BaseLiveMessageViewModel(context), NetTypeListener {

    /**
     * startPush sets this before the pusher starts, and stopPush clears it first. Both use it as a
     * guard, so repeated calls do nothing. The logout observer and checkTimeout act only while it
     * is true.
     */
    var pushStarted = false
    /**
     * checkTimeout does nothing while this is false.
     */
    var timeoutCheckEnabled = false
    private var timerTask: TimerTask? = null
    /**
     * Holds elapsedRealtime at the last startPush. The timer task subtracts it to get the stream
     * duration in milliseconds.
     */
    private var pushStartTime: Long = 0
    /**
     * Holds the last heat value synced to the group. lastHotNumTime is the elapsedRealtime of that
     * send, and updateHotNum() compares against both to throttle uploads.
     */
    private var lastHotNum = 0f
    private var lastHotNumTime = 0L
    /**
     * Set to true when an upload fails after all its retries, so a changed value is re-sent even
     * inside the 10-second window.
     */
    private var hotNumPending = false
    /**
     * Persisted in SharedPreferences under the given key. launch shows the audio-room guide until
     * onUserGuideClosed stores true.
     */
    private var userGuideHasShown by BooleanPreference(sharedPreferences, "live_audio_user_guide_has_shown", false)

    private var currentLiveInfo: LiveInfo? = null
    /**
     * Backed by currentLiveInfo, so the base class and this class read the same value. launch
     * replaces it.
     */
    override var liveInfo: LiveInfo?
        get() = currentLiveInfo
        set(value) { currentLiveInfo = value }

    override val isHost: Boolean
        get() = true
    /**
     * 4 * 60 * 1000 = 240000 ms. checkTimeout stops the push once the pusher's timestamp is older
     * than this.
     */
    internal val timeoutMs = 4 * 60 * 1000

    val isVideoLive: Boolean
        get() = currentLiveInfo?.isVideoLive() ?: false

    fun getLiveId(): String {
        return currentLiveInfo?.liveId ?: ""
    }

    fun getLiveType(): String {
        return if (isVideoLive) "live_video" else "live_voice"
    }

    /**
     * The pusher starts with isPaused = true, and its liveInfo is assigned to currentLiveInfo
     * before launch runs. The listener posts to LiveData properties declared further down. Kotlin
     * assigns those only after this initializer returns, so the callbacks must not fire while the
     * view model is being constructed.
     */
    val livePushUtil = LivePushUtil().also {
        it.isPaused = true
        currentLiveInfo = it.liveInfo
        it.initPusher(context)
        it.setListener(object : HostCallback {
            private var lastCountTime = 0L
            override fun onCountChanged(count: Int) {
                // Only the -1307 count is handled, at most once every 10 seconds. A second report
                // 4 s after the first is dropped; one 11 s later posts again.
                if (count == -1307) {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - lastCountTime > 10_000) {
                        lastCountTime = currentTimeMillis
                        pushErrorLiveData.postValue(true)
                    }
                }
            }

            override fun onStatusChanged(status: Int) {
                Logger.info("LiveHostViewModel", "push state change :$status")
                pushStateLiveData.postValue(status)
            }

            private var lastProgressTime = 0L
            override fun onProgressChanged(progress: Int) {
                val currentTimeMillis = System.currentTimeMillis()
                // Progress reports are rate-limited to one per 10 seconds. Inside that limit, 1101
                // marks the push as interrupted and every other value marks it as an error.
                if (currentTimeMillis - lastProgressTime > 10_000) {
                    if (progress == 1101) {
                        pushInterruptedLiveData.postValue(true)
                    } else {
                        pushErrorLiveData.postValue(true)
                    }
                    lastProgressTime = currentTimeMillis
                }
            }

            override fun onLiveEnded() {
                // Clears both flags so the UI drops any interrupted or error state when the live
                // ends.
                pushInterruptedLiveData.postValue(false)
                pushErrorLiveData.postValue(false)
            }

            override fun onCoverLoaded(bitmap: Bitmap) {
                // The cover bitmap becomes the image the pusher sends while paused.
                buildPauseImage(bitmap)
            }
        })
    }

    val pushStateLiveData = MutableLiveData<Int>()
    val bgImageLiveData = MutableLiveData<String>()
    val netStatusLiveData = MutableLiveData<Boolean>()
    val flashAvailableLiveData = MutableLiveData<Boolean>()
    val hotNumLiveData = MutableLiveData<String>()
    private val followTotalLiveData = MutableLiveData<String>()
    val durationLiveData = MutableLiveData<String>()
    val avatarLiveData = MutableLiveData<String>()
    /**
     * One timer thread serves the whole view model. It is cancelled in onCleared, after which no
     * task can be scheduled on it.
     */
    private val timer = Timer()

    /**
     * uniqueSenders holds the user ids of message senders. joinedDevices keeps every device token
     * seen on entry, while connectedDevices loses a token on a status event. followedUserIds
     * dedupes follow events.
     */
    private val uniqueSenders = mutableSetOf<String>()
    private val joinedDevices = mutableSetOf<String>()
    private val connectedDevices = mutableSetOf<String>()
    private val followedUserIds = mutableSetOf<String>()

    val pauseImageLiveData = MutableLiveData<Bitmap>()

    private val stats = Stat()

    /**
     * Holds the logout observer, the delayed liveStart message and the pause image work, so
     * onCleared can dispose them together.
     */
    private val disposables = CompositeDisposable()
    val toastData = MutableLiveData<Int>()
    val pushInterruptedLiveData = MutableLiveData<Boolean>()
    val pushErrorLiveData = MutableLiveData<Boolean>()
    val userGuideLiveData = MutableLiveData<Boolean>()
    /** The flash button's selected state, set by the activity after each toggle. */
    val flashSelectedData = MutableLiveData<Boolean>()
    /** Posted when the room has to be restarted; the activity shows the restart dialog. */
    val restartDataPlaceholder = MutableLiveData<Any>()
    /** false closes the activity's dialog once the preview is over. */
    val previewStateData = MutableLiveData<Boolean>()
    /** Set by the activity while it is paused (onPause/onResume). */
    var isPaused = false
    /**
     * Both sub-view-models use the same liveRepo. Their loads begin in the second init block.
     */
    val bgImageViewModel = BgImageViewModel(context, liveRepo, fileConfig, false)
    val themeViewModel = ThemeViewModel(liveRepo)

    init {
        // Seeds the state with the pusher's current value, so observers have one before the first
        // status callback.
        pushStateLiveData.value = livePushUtil.state
        getLiveRoomController().addMessageListener(this)
        // A profile reset during a push is treated like a token error: the logout toast shows and
        // the push stops.
        disposables.add(currentUser.observeChanges(UserProfileRepository.ResetProfile)
            .filter { it.action == UserProfileRepository.ResetProfile }
            .subscribe {
                Logger.info("LiveHostViewModel", "直播中用户退出")
                if (pushStarted) {
                    checkApiException()
                }
            })
        // Registers for network type changes; onCleared unregisters it.
        NetworkMonitor.register(this)
    }

    override fun onNetTypeChanged(type: NetType, oldType: NetType) {
        // Any change to a type other than WIFI shows the non-WIFI toast.
        if (type != NetType.WIFI) {
            ToastUtils.show(R.string.network_not_wifi)
        }
    }

    fun launch(liveInfo: LiveInfo) {
        Logger.info("LiveHostViewModel", "launch+: $liveInfo")
        // Audio rooms get their background image from the studio info; video rooms skip it.
        currentLiveInfo = liveInfo
        themeLiveData.postValue(LiveThemeData(data = liveInfo.studioInfo?.theme))

        if (!liveInfo.isVideoLive()) {
            bgImageLiveData.postValue(liveInfo.studioInfo?.bgImage)
        }
        avatarLiveData.postValue(liveInfo.anchorInfo?.avatar.toSecureUrl())
        livePushUtil.prepareLive(liveInfo)
        resetState()
        // The flash is offered only for video rooms where LivePushUtil reports the front camera.
        // Every other case posts false.
        if (isVideoLive && LivePushUtil.isFrontCamera()) {
            flashAvailableLiveData.postValue(true)
        } else {
            flashAvailableLiveData.postValue(false)
        }
        // Being connected but not on Wi-Fi means the host streams over mobile data, so a warning
        // is shown.
        if (NetworkUtils.isConnected(context) && !NetworkUtils.isWifi(context)) {
            ToastUtils.toast("当前处于流量状态下直播")
        }
        // The guide shows only for audio rooms, until the stored flag is true.
        if (!isVideoLive && userGuideHasShown != true) {
            userGuideLiveData.postValue(true)
        }
    }

    /**
     * Re-creates the pusher and prepares it with the current live info, because stopPush releases
     * the pusher. startPush and startPreview call this before using it.
     */
    private fun resetPushInfo() {
        livePushUtil.initPusher(context)
        currentLiveInfo?.let {
            livePushUtil.prepareLive(it)
        }
    }

    fun startPush() {
        Logger.info("LiveHostViewModel", "startPush:${currentLiveInfo?.liveId}")
        val liveInfo = currentLiveInfo ?: return
        // pushStarted is set before the isPushing check. If the pusher is already streaming, the
        // call only marks the session as started and skips the server call, the timer and the
        // liveStart message.
        if (pushStarted) return
        pushStarted = true
        if (livePushUtil.isPushing()) {
            return
        }
        resetPushInfo()
        // Reset before the timer starts, so the first tick, after 1000 ms, reports about one
        // second.
        pushStartTime = SystemClock.elapsedRealtime()
        liveInfo.liveId?.let {
            // Errors from startLive are only logged; the push goes ahead regardless.
            liveRepo.startLive(it).subscribe({}, { e -> Logger.errorWithThrowable("LiveHostViewModel", "startLive", e) })
        }
        livePushUtil.startPush()
        // A TimerTask cannot be scheduled twice, so each push gets a new one. It runs after 1 s
        // and then every 1 s on the timer thread.
        val task = UpdateTimerTask()
        timerTask = task
        timer.schedule(task, 1000, 1000)

        // The liveStart group message goes out 5 seconds after the push begins, on the main
        // thread. Its disposable is kept, so onCleared cancels the message if the room closes
        // first.
        liveInfo.groupId?.also { groupId ->
            val disposable = Single.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    getLiveRoomController().sendMessage(
                        groupId,
                        Message.liveStart(),
                        null
                    )
                }
            disposables.add(disposable)
        }
    }

    fun stopPush() {
        stopPush(false)
    }

    /**
     * keepStream is passed on to livePushUtil.stopPush. handleMessageError passes true; the other
     * callers pass false.
     */
    private fun stopPush(keepStream: Boolean) {
        Logger.info("LiveHostViewModel", "stopPush:isStarted=$pushStarted")
        if (!pushStarted) {
            return
        }
        // Cleared before any teardown, so a second call returns at the guard.
        pushStarted = false

        // The liveEnd message is sent before the pusher is torn down.
        currentLiveInfo?.groupId?.let {
            getLiveRoomController().sendMessage(
                it,
                Message.liveEnd(),
                null
            )
        }

        if (isVideoLive) {
            // For video, a snapshot is taken first and teardown happens in its callback, so the
            // preview is still running when the frame is captured. The bitmap goes to
            // pauseImageLiveData.
            livePushUtil.takeSnapshot {
                pauseImageLiveData.postValue(it)
                livePushUtil.stopPreview()
                livePushUtil.stopPush(keepStream)
                livePushUtil.release()
            }
        } else {
            livePushUtil.stopPreview()
            livePushUtil.stopPush(keepStream)
            livePushUtil.release()
        }
        // Stops the duration and heat updates. The Timer itself stays usable for the next push.
        timerTask?.cancel()
        // Tells the server the live has ended; the result is ignored.
        currentLiveInfo?.liveId?.let { liveId ->
            liveRepo.stopLive(liveId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
        }
    }

    fun startPreview(preview: TXCloudVideoView) {
        // Only video rooms have a preview; audio rooms ignore the view.
        if (isVideoLive) {
            resetPushInfo()
            livePushUtil.startPreview(preview)
        }
    }

    override fun onCleared() {
        NetworkMonitor.unregister(this)
        // Stops the push first, which sends liveEnd and ends the server session, before releasing
        // the pusher and cancelling the timer and subscriptions.
        stopPush(false)
        livePushUtil.release()
        timer.cancel()
        disposables.clear()
        getLiveRoomController().removeMessageListener(this)
        super.onCleared()
    }

    /**
     * Uploads one heat value. hotNumPending is cleared when the request is built and set again
     * only after 3 retries (4 attempts) fail. In that case a token error also stops the push. The
     * request runs on the io scheduler with empty result handlers.
     */
    private fun updateHotNum(hotNum: Float) {
        val liveId = currentLiveInfo?.liveId ?: return
        hotNumPending = false
        liveRepo.liveApiService.updateLiveHeatNum(
            mapOf(
                "live_id" to liveId,
                "heat_num" to hotNum.toString(),
                "access_token" to liveRepo.tokenStorage.getToken().accessToken
            )
        ).subscribeOn(Schedulers.io())
            .retry(3)
            .doOnError { checkApiException(it) ; hotNumPending = true }
            .doOnNext { hotNumPending = false }
            .subscribe({}, {})
    }

    /**
     * Reacts to an invalid token or a logout: it posts the logout message and stops the push
     * without keeping the stream.
     */
    private fun checkApiException() {
        Logger.error("LiveHostViewModel", "checkApiException:Token有问题，要重新登录了")
        toastData.postValue(R.string.msg_live_stop_by_logout)
        stopPush(false)
    }

    internal fun syncHostMessage(data: SyncMessageData) {
        // Broadcasts host state, such as heat, background or theme, to the room group. Send errors
        // reach handleMessageError through sendCallback. Nothing is sent without a groupId.
        liveInfo?.groupId?.let {
            getLiveRoomController().sendMessage(
                it, Message.sync(data), sendCallback
            )
        }
    }

    override fun onMemberEnter(groupId: String, uid: String, deviceToken: String) {
        super.onMemberEnter(groupId, uid, deviceToken)
        // Members are counted by device token. An event where both uid and device token are empty
        // is ignored. joinedDevices only grows, so accuUserCount counts distinct devices that ever
        // joined.
        if (uid.isEmpty() && deviceToken.isEmpty()) return
        joinedDevices += deviceToken
        connectedDevices += deviceToken
        stats.accuUserCount = joinedDevices.size
        stats.onlineUserCount = connectedDevices.size
    }

    override fun onMemberStatus(groupId: String, uid: String, deviceToken: String, disconnect: Boolean) {
        super.onMemberStatus(groupId, uid, deviceToken, disconnect)
        if (uid.isEmpty() && deviceToken.isEmpty()) return
        // A status event removes the device from the connected set and refreshes both counts.
        connectedDevices -= deviceToken
        stats.accuUserCount = joinedDevices.size
        stats.onlineUserCount = connectedDevices.size
    }

    override fun onGiftReceived(message: GiftMessage) {
        super.onGiftReceived(message)
        val data = message.data
        // NaN or infinite gift amounts are skipped, so the sums, and the heat built from them,
        // stay finite.
        if (!data.copperNum.run { isInfinite() || isNaN() })
            stats.giftCopperCointCount += data.copperNum
        if (!data.goldNum.run { isInfinite() || isNaN() })
            stats.giftGoldCointCount += data.goldNum
    }

    override fun onContentMessage(message: Message) {
        super.onContentMessage(message)
        // Messages without a user id are not counted.
        val sender = message.user?.userId ?: return
        uniqueSenders += sender
        stats.accuMsgCount += 1
        // For example, 10 messages from 4 senders with 8 joined devices gives avgMsgCount 10/4 =
        // 2.5 and msgSendRate 4/8 = 0.5. Both divisors are clamped to at least 1, so a first
        // message before any join gives a rate of 1.0 instead of dividing by zero.
        val totalUserCount = max(stats.accuUserCount, 1)
        stats.avgMsgCount = stats.accuMsgCount.toFloat() / max(1, uniqueSenders.size)
        stats.msgSendRate = uniqueSenders.size * 1.0f / totalUserCount
    }

    override fun onUserFollowed(user: Message.UserInfo) {
        super.onUserFollowed(user)
        // Only distinct follower ids count, so repeated follows by the same user do not raise the
        // total.
        followedUserIds += user.userId
        followTotalLiveData.postValue(followedUserIds.size.formatCount())
    }

    fun getReportType(): String {
        return if (isVideoLive) "live_video_room" else "live_voice_room"
    }

    fun getReportScreen(): String {
        return if (isVideoLive) "551" else "531"
    }

    fun onUserGuideClosed() {
        // Hides the guide and stores the flag, so later launches skip it.
        userGuideLiveData.value = false
        userGuideHasShown = true
    }

    /**
     * Holds running room statistics that feed the heat formula. The message callbacks update the
     * counts, and the timer task updates duration in milliseconds.
     */
    class Stat {
        var onlineUserCount = 0
        var accuUserCount = 0
        private var maxUserCount = 0
        var accuMsgCount = 0
        var avgMsgCount = 0f
        var msgSendRate = 0f
        var duration = 0
        var giftCopperCointCount = 0f
        var giftGoldCointCount = 0f
        var hotNumber = 0f

        /**
         * Floats are compared with compareTo, so NaN equals NaN and 0.0f differs from -0.0f. This
         * matches the Float.hashCode used in hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Stat) return false

            if (onlineUserCount != other.onlineUserCount) return false
            if (accuUserCount != other.accuUserCount) return false
            if (maxUserCount != other.maxUserCount) return false
            if (accuMsgCount != other.accuMsgCount) return false
            if (avgMsgCount.compareTo(other.avgMsgCount) != 0) return false
            if (msgSendRate.compareTo(other.msgSendRate) != 0) return false
            if (duration != other.duration) return false
            if (giftCopperCointCount.compareTo(other.giftCopperCointCount) != 0) return false
            if (giftGoldCointCount.compareTo(other.giftGoldCointCount) != 0) return false
            if (hotNumber.compareTo(other.hotNumber) != 0) return false

            return true
        }

        override fun hashCode(): Int {
            var result = onlineUserCount.hashCode()
            result = 31 * result + accuUserCount.hashCode()
            result = 31 * result + maxUserCount.hashCode()
            result = 31 * result + accuMsgCount.hashCode()
            result = 31 * result + avgMsgCount.hashCode()
            result = 31 * result + msgSendRate.hashCode()
            result = 31 * result + duration.hashCode()
            result = 31 * result + giftCopperCointCount.hashCode()
            result = 31 * result + giftGoldCointCount.hashCode()
            result = 31 * result + hotNumber.hashCode()
            return result
        }


        override fun toString(): String {
            return "Stat(onlineUserCount=$onlineUserCount, accuUserCount=$accuUserCount, maxUserCount=$maxUserCount, accuMsgCount=$accuMsgCount, avgMsgCount=$avgMsgCount, msgSendRate=$msgSendRate, duration=$duration, giftCopperCointCount=$giftCopperCointCount, giftGoldCointCount=$giftGoldCointCount, hotNumber=$hotNumber)"
        }

    }

    inner class UpdateTimerTask : TimerTask() {
        /**
         * Runs once per second on the timer thread, hence postValue. It updates the duration text
         * and stats.duration, recomputes the heat, then checks the timeout.
         */
        override fun run() {
            val duration = SystemClock.elapsedRealtime() - pushStartTime
            durationLiveData.postValue(TimeFormatUtils.formatDuration(duration))
            stats.duration = duration.toInt()
            updateHotNum()
            checkTimeout()
        }
    }

    private fun updateHotNum() {
        // Without a formula on the live info, nothing happens. The F term turns milliseconds into
        // minutes: 150000 ms with F = 2 adds 2 * 150000 / 60000 = 5.
        val formula = currentLiveInfo?.hotNumFormula ?: return
        //公式 hotNum = a*(在线人数+1) + b*人均发送消息次数 + c*发送消息人数占比 + d*赠送铜币数量 + e*赠送金币数量 + f*直播分钟数
        (formula.A * (stats.onlineUserCount + 1) +
            formula.B * stats.avgMsgCount +
            formula.C * stats.msgSendRate +
            formula.D * stats.giftCopperCointCount +
            formula.E * stats.giftGoldCointCount +
            formula.F * stats.duration.toFloat() / 60_000f
            ).let {
                stats.hotNumber = it
                hotNumLiveData.postValue(it.formatFloat())

                val num = stats.hotNumber
                val currentTimeMillis = SystemClock.elapsedRealtime()
                // A changed value is synced to the group and uploaded at most once per 10 s.
                // Inside that window it is re-uploaded only if the last upload failed. An
                // unchanged value is re-uploaded every 20 s. Because lastHotNumTime starts at 0,
                // the first change is sent at once.
                if (num != lastHotNum) {
                    if (currentTimeMillis - lastHotNumTime > 10_000) {
                        lastHotNumTime = currentTimeMillis
                        lastHotNum = num
                        syncHostMessage(SyncMessageData(hotNum = num.formatFloat()))
                        updateHotNum(num)
                    } else {
                        if (hotNumPending) {
                            updateHotNum(num)
                        }
                    }
                } else {
                    if (currentTimeMillis - lastHotNumTime > 20_000) {
                        updateHotNum(num)
                        lastHotNumTime = currentTimeMillis
                    }
                }
            }
    }

    private fun checkTimeout() {
        // Skipped until the pusher has a timestamp, while the check is disabled, or when no push
        // is running. The timestamp is subtracted from elapsedRealtime, so it must come from that
        // clock. A timestamp 250000 ms old exceeds 240000 and stops the push.
        if (livePushUtil.timestamp == 0L) return
        if (!timeoutCheckEnabled) return
        if (!pushStarted) return
        val timestampDiff = SystemClock.elapsedRealtime() - livePushUtil.timestamp
        if (timestampDiff > timeoutMs) {
            toastData.postValue(R.string.msg_live_stop_by_timeout)
            stopPush(false)
            Logger.info("LiveHostViewModel", "checkTimeout:退到后台大于5分钟，强制结束当前直播")
        }
    }

    /**
     * Handles send results for sync messages: success needs no action, and failures go to
     * handleMessageError.
     */
    private val sendCallback = object :IMMessageManager.ImCallback {
        override fun onSuccess(vararg params: Any?) {
            //do nothing
        }

        override fun onError(code: Int, desc: String?) {
            handleMessageError(code)
        }
    }

    private fun handleMessageError(code: Int) {
        // 10010 and 10015 stop the push but keep the stream. 6014 starts an IM login with the
        // current user's id. A login failure with another code is handled here again, while a
        // repeated 6014 is dropped, so the retry cannot loop.
        if (10010 == code || 10015 == code) {
            stopPush(true)
        } else if (6014 == code) { //用户未登录
            getLiveRoomController().login(currentUser.userProfile.userId, object : IMMessageManager.ImCallback {
                override fun onSuccess(vararg params: Any?) {}
                override fun onError(code: Int, desc: String?) {
                    if (6014 != code) {
                        handleMessageError(code)
                    }
                }
            })
        }
    }

    /**
     * 检查接口异常，是否是Token过期等问题
     */
    internal fun checkApiException(it: Throwable) {
        // Every error is logged; only errors ExceptionUtils marks as token errors end the live.
        Logger.errorWithThrowable("LiveHostViewModel", "checkApiException", it)
        if (ExceptionUtils.isTokenException(it)) {
            checkApiException()
        }
    }

    /**
     * Draws the pause figure onto the cover bitmap itself on the computation scheduler, then gives
     * that bitmap to the pusher config on the main thread. Canvas needs a mutable bitmap. The
     * layout scales from a 375-wide design: at width 750 the figure spans x 14 to 584 and is 196
     * high. It is centred vertically on half the height difference between the bitmap and the
     * drawable. Failures are logged.
     */
    private fun buildPauseImage(bitmap: Bitmap) {
        Single.just(bitmap)
            .map {
                Canvas(it).also { canvas ->
                    val pausePerson = BitmapFactory.decodeResource(context.resources, R.drawable.img_live_pause_anchor)
                    val startTop = (bitmap.height - pausePerson.height) / 2f
                    val startLeft = bitmap.width * 7f / 375f
                    val endLeft = bitmap.width * 285f / 375f
                    val imgHeight = bitmap.width * 98f / 375f
                    canvas.drawBitmap(
                        pausePerson, null, RectF(
                            startLeft, startTop - imgHeight / 2f, startLeft + endLeft, startTop + imgHeight / 2f
                        ), null
                    )
                }
                it
            }
            .doOnError {
                Logger.warnWithThrowable("LiveHostViewModel", "build pause image failed", it)
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { bp ->
                livePushUtil.pushConfig.setPauseImg(bp)
            }.also { disposables.add(it) }
    }


    // bgm list
    val bgmList = PagedListData { page, limit ->
        liveRepo.getBackgroundMusicList(page, limit)
            .map {
                // Page 1 gets an extra entry at index 0, with id 0 and an empty path, ahead of the
                // server items. Later pages pass through unchanged, and load errors go to
                // checkApiException.
                if (page == 1) it.toMutableList().apply { add(0, BackgroundMusicData(0, "无", "")) }
                    else it
            }
            .doOnError(::checkApiException)
    }
    val themeLiveData = MutableLiveData<LiveThemeData>()
    /**
     * The background music download handlers reset this to null after both success and failure.
     */
    val bgmLiveData = MutableLiveData<BackgroundMusicData>()

    /**
     * Runs after bgmList and the two sub-view-models are assigned, since Kotlin runs initializers
     * in declaration order. Moving it above them would touch uninitialised properties.
     */
    init {
        bgmList.refresh()
        bgImageViewModel.loadBgImages("")
        themeViewModel.loadThemes()
    }

    companion object {
        @JvmStatic
        fun getBackgroundMusic() = LivePushUtil.backgroundMusic
    }
}
