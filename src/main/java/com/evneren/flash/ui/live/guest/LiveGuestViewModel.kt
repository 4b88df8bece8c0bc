/*
 * Runs the viewer side of a live room: it loads room details from the live repository, publishes
 * them through LiveData for the UI, plays the stream with a TXLivePlayer and joins the room's IM
 * group to send enter, text and follow messages. A room is opened by openLive or loadNextLive.
 * Each first leaves the previous room through leaveLive, then onLiveInfoLoaded stores liveInfo,
 * starts playback and calls enterLive, which joins the group and starts a one-second watch timer.
 * The player listener reloads, toasts or ends the room based on stream events. The timer drives
 * the long-watch, recharge and follow tips and a once-a-minute favorite refresh. The isLeft flag
 * pairs enterLive with leaveLive, and onCleared cancels the timer, detaches the player and
 * unregisters the network listener.
 */
package com.evneren.flash.ui.live.guest

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.almenex.common.network.NetType
import cn.almenex.common.network.NetTypeListener
import cn.almenex.common.network.NetworkMonitor
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.net.NetworkUtils
import com.bumptech.glide.Glide
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.ChargeRepository
import com.evneren.flash.data.repository.EmojiRepository
import com.evneren.flash.data.repository.LiveRepository
import com.evneren.flash.data.repository.UserRelationRepo
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.EmojiPackage
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.model.live.LiveTheme
import com.evneren.flash.model.live.Message
import com.evneren.flash.model.live.SyncMessageData
import com.evneren.flash.ui.live.IMMessageManager
import com.evneren.flash.ui.live.UserSigFetcher
import com.evneren.flash.ui.live.common.BaseLiveMessageViewModel
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.formatCount
import com.evneren.lib.core.utils.ToastUtils
import com.tencent.rtmp.ITXLivePlayListener
import com.tencent.rtmp.TXLivePlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The context is handed to the base class and used for the player, network checks, Glide downloads
 * and routing, while the repositories supply room, user, relation, emoji and charge data.
 */
class LiveGuestViewModel(
    internal val liveRepo: LiveRepository,
    private val currentUser: UserProfileRepository,
    private val emojiRepo: EmojiRepository,
    private val relationshipRepo: UserRelationRepo,
    private val userRepo: UserRepo,
    private val chargeRepo: ChargeRepository,
    context: Context
) : BaseLiveMessageViewModel(context), NetTypeListener {

    /**
     * Public and set outside this class; tryShowRechargeCountdown stays blocked while it is below
     * 5 and the watch time is under 300000 ms.
     */
    var enterCount: Int = 0

    /** 播放重连次数 */
    private var reconnectCount = 0

    /** 直播播放已结束 */
    private var isPaused = false

    /** 加载直播间详情 */
    private var loadDisposable: Disposable? = null

    /** 看播时长 */
    private var elapsedWatchTime = 0L
    /** 进入直播间时间点 */
    private var enterTime = 0L

    /** 关注提示是否正在显示 */
    private var isRechargeTipShown = false

    /** 关注提示计时 */
    private var tipDisposable: Disposable? = null
    /** 同步背景图 */
    private var avatarDisposable: Disposable? = null


    /**
     * This is null until a room is loaded with anchor info; checkFollow, follow and resume return
     * early when it is null.
     */
    val anchorId: String?
        get() = liveInfo?.anchorInfo?.userId

    /**
     * Used as the sub type for the enter and quit analytics events and for reports; any room that
     * is not a video live, including a null liveInfo, counts as "live_voice".
     */
    val liveType: String
        get() {
            if (liveInfo?.isVideoLive() == true) {
                return "live_video"
            }
            return "live_voice"
        }

    /**
     * Kept in the companion, so the value is shared by every instance; when it is already true,
     * init only toasts on mobile data instead of raising trafficModeTip.
     */
    companion object {
        /** 是否处于流量模式 */
        var isTrafficMode: Boolean = false
    }

    /** 是否已发送进场消息 */
    private var isEnteringGroup = false
    /** 是否已加入群聊 */
    private var isGroupJoined = false

    /** 看播计时器 */
    private var timer: Timer? = null
        set(value) {
            // Assigning the timer that is already stored does nothing, so a timer is never
            // cancelled by its own reassignment.
            if (field == value) {
                return
            }
            // A replaced timer is cancelled before the new one is stored, so setting null
            // (leaveLive, onCleared) stops the one-second watch ticks.
            field?.cancel()
            field = value
        }
    /** 充值提示是否已显示过 */
    private var isRechargeRequesting = false
    /** 长时间观看提示是否已显示过 */
    private var isCountdownStarted = false
    /**  上一次刷新的时间 */
    private var lastRefreshTime = 0L
    /** 上一次计时回调的看播时长 */
    private var lastTimerTime = 0L

    /**
     * Set by every successful load and by enterLive; group id, anchor and play url lookups all
     * read it, and it still holds the last room after leaveLive.
     */
    override var liveInfo: LiveInfo? = null

    /**
     * The getter returns false, so base-class host behaviour is never used here.
     */
    override val isHost: Boolean
        get() = false
    /**
     * Created in init and disposed in onCleared.
     */
    private var userEventDisposable: Disposable? = null

    /** 视频播放 */
    var player: TXLivePlayer = TXLivePlayer(context)
    /**
     * A single listener instance is registered with the player in init and detached in onCleared,
     * so events stop reaching this model once it is cleared.
     */
    private val playListener: ITXLivePlayListener = PlayListener()
    /** 直播间id */
    var liveId: String = ""

    /** 直播间信息*/
    private val mutableLiveInfo = MutableLiveData<LiveInfo>()
    /**
     * Only loadNextLive posts here: either the newly switched room or, when no next room is found
     * or the request fails, the current liveInfo again.
     */
    val liveInfoLiveData: LiveData<LiveInfo> = mutableLiveInfo

    /**
     * 错误信息
     * 当liveInfo获取失败，显示此信息
     */
    val errorMessage = MutableLiveData<String>()
    /** 直播间详情loading  */
    val loading = MutableLiveData<Boolean>()
    /** 观众端视频大小 当视频信息改变时自动更新 */
    val videoSize = MutableLiveData<Point>()
    /** 直播是否已结束 */
    val isLiveStopped = MutableLiveData<Boolean>()
    /** 是否显示加载直播间提示 */
    val isPlayerLoading = MutableLiveData<Boolean>()
    /** 刷新*/
    val isRefreshing = MutableLiveData<Boolean>()

   /**
     * 顶部区域显示
     */
    /** 热度 */
    val hotNum = MutableLiveData<String>()
    /** 主播昵称 */
    val anchorNickname = MutableLiveData<String>()
    /** 主播头像 */
    val anchorAvatar = MutableLiveData<String>()

    /** 背景图 */
    val bgImage = MutableLiveData<String>()
    /** 主题 */
    val theme = MutableLiveData<LiveTheme>()
    /** 当前处于流量模式 */
    val trafficModeTip = MutableLiveData<Boolean>()

    /** 直播间标签 */
    val labels = MutableLiveData<List<String>>()
    /** 表情包 */
    val emojiPackages = MutableLiveData<List<EmojiPackage>>()


    /** 是否已关注当前主播 */
    val isFollowed = MutableLiveData<Boolean>()

    /** 是否提示充值 */
    val isRechargeAllowed = MutableLiveData<Boolean>()
    /** 通过提示关注成功 */
    val isFollowPromptShown = MutableLiveData<Boolean>()

    /**
     * Starts true, so leaveLive does nothing before the first enterLive; enterLive clears it and
     * only a leaveLive that reaches its end sets it back. Reloads call enterLive only while it is
     * true, and the disconnect handler skips reloading when it is true.
     */
    private var isLeft = true

    val isLoadingRoom = MutableLiveData<Boolean>()
    /** 是否收藏 */
    val isLiveFavorite = MutableLiveData<Boolean>()

    /**
     * sendTextMessage posts -1 here after each text message is sent successfully.
     */
    val onlineCount2 = MutableLiveData<Int>()
    /** 播放器背景图显示 */
    val isSnapshotShown = MutableLiveData<Boolean>()
    /**
     * Holds the last frame captured by setSnapshotEnabled(true) in video rooms; it is set to null
     * when the snapshot is turned off.
     */
    val snapshot = MutableLiveData<Bitmap>()

    /** 关注提示 */
    val isFollowTipVisible = MutableLiveData<Boolean>()

    val inputText = MutableLiveData<String>()

    init {
        // The listener is attached before any startPlay call, so no early stream event is missed.
        player.setPlayListener(playListener)
        // The IM manager must be initialised here, before loginIM or any group call can use it.
        imManager.init(context, currentUser, UserSigFetcher(liveRepo))
        val connected = NetworkUtils.isConnected(this.context)
        val wifi = NetworkUtils.isWifi(this.context)
        // Mobile data means connected but not on Wi-Fi; with no connection at all isTraffic is
        // false and the traffic tip is cleared.
        val isTraffic = connected && !wifi
        if (isTrafficMode) {
            if (isTraffic) {
                ToastUtils.show("当前将处于流量状态下观看直播")
            }
        } else if (isTraffic) {
            trafficModeTip.postValue(true)
        } else {
            trafficModeTip.postValue(false)
        }
        // Emoji packages and first-recharge eligibility load at construction, before any room is
        // opened.
        loadEmojiPackages()
        checkFirstRecharge()
        // On each change event from the user profile, such as a login, recharge eligibility is
        // checked again and the follow state of the current anchor is refreshed.
        userEventDisposable = currentUser.observeChanges(11).subscribe {
            checkFirstRecharge()
            val userId = liveInfo?.anchorInfo?.userId
            if (userId != null) {
                loadFollowState(userId)
            }
        }
        // Paired with unregister in onCleared; onNetTypeChanged toasts whenever the type moves off
        // Wi-Fi.
        NetworkMonitor.register(this)
    }

    /** 主线程 */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 消息发送中 */
    val isMessageSending = MutableLiveData<Boolean>()

    /** 充值提示 */
    val isRechargeCountdown = MutableLiveData<Boolean>()
    /** 是否长时间观看 */
    val isLongWatchTip = MutableLiveData<Boolean>()

    /** 有其他用户进入 */
    val unreadCount = EventLiveData<Int>()

    private inner class PlayListener : ITXLivePlayListener {
        private var lastToastTime = 0L
        override fun onPlayEvent(event: Int, bundle: Bundle?) {
            // The first -2301 reloads the room info and shows a snapshot with the refreshing
            // state. If a second one arrives before a 2004 resets the counter, the count reaches
            // 2, the counter goes back to 0 and the room ends. Once playback is marked ended, this
            // event goes straight to the end screen.
            if (event == -2301) {
                Logger.info("LiveGuestViewModel", "网络断连，且经多次重连亦不能恢复")
                if (isPaused) {
                    stopPlayAndShowEnd()
                    return
                }
                reconnectCount++
                if (reconnectCount > 1) {
                    reconnectCount = 0 //  重新设置重连次数
                    stopPlayAndShowEnd()
                    return
                }
                // After leaving the room no reload starts, although the counter has already been
                // advanced.
                if (isLeft) {
                    return
                }
                reloadLive()
                // Shows the last captured frame in video rooms while the reload runs; the 2004
                // handler hides it again.
                setSnapshotEnabled(true)
                isRefreshing.postValue(true)
                return
            }
            when (event) {
                // Hides the loading state and the snapshot and resets the reconnect counter, so a
                // later disconnect again gets one reload attempt.
                2004 -> {
                    loading.postValue(false)
                    setSnapshotEnabled(false)
                    reconnectCount = 0
                }
                2009 -> {
                    // EVT_PARAM1 and EVT_PARAM2 are read as width and height; getInt returns 0 for
                    // missing keys, so only a null bundle skips the update.
                    val videoWidth = bundle?.getInt("EVT_PARAM1")
                    val videoHeight = bundle?.getInt("EVT_PARAM2")
                    if (videoWidth != null && videoHeight != null) {
                        setVideoSize(videoWidth, videoHeight)
                    }
                }
                2006 -> {
                    Logger.info("LiveGuestViewModel", "视频播放结束")
                    // Marks playback as ended, so later -2301 or 2103 events show the end screen
                    // instead of retrying.
                    isPaused = true
                    stopPlayAndShowEnd()
                }
                2103 -> {
                    if (isPaused) {
                        stopPlayAndShowEnd()
                        return
                    }

                    // Throttles the toast with elapsedRealtime: after a toast at 100000 ms, an
                    // event at 120000 (20 s later) is skipped and one at 131000 shows it again.
                    // Since lastToastTime starts at 0, the first event while playing normally
                    // toasts.
                    val curTime = SystemClock.elapsedRealtime()
                    val duration = curTime - lastToastTime
                    // 30秒内最多提示一次
                    if (player.isPlaying && duration >= 30 * 1000) {
                        ToastUtils.show("当前网络差，稍等一下哦")
                        lastToastTime = curTime
                    }
                }
                2104 -> {
                    // The toast is shown only while the player reports that it is playing.
                    if (!player.isPlaying) {
                        return
                    }
                    ToastUtils.show("主播信号不好")
                }
            }
        }

        // Network status callbacks are ignored.
        override fun onNetStatus(bundle: Bundle?) {

        }
    }

    fun getCurrentLiveInfo(): LiveInfo? = liveInfo

    private fun canShowFollowTip(): Boolean {
        // A null follow state counts as not allowed; isRechargeTipShown acts here as "follow tip
        // already shown" and is cleared only by hideFollowTip.
        return isFollowed.value == false && !isRechargeTipShown
    }

    @SuppressLint("CheckResult")
    private fun checkFirstRecharge() {
        if (isLoggedIn()) {
            // For a logged-in user, eligibility is isAllow == 1 and an error posts false; a
            // logged-out user gets true without any request. After a result, tryShowLongWatchTip
            // runs again because it depends on this value.
            chargeRepo.getFirstRechargeActivity()
                .doOnError { isRechargeAllowed.postValue(false) }
                .subscribe { data ->
                    isRechargeAllowed.postValue(data.isAllow == 1)
                    tryShowLongWatchTip()
                }
            return
        }
        isRechargeAllowed.postValue(true)
    }

    /** 登录IM，结果通过回调返回 */
    fun loginIM(callback: (Boolean) -> Unit) {
        // If IM is already logged in, the callback runs at once with true and no new login is
        // made.
        if (imManager.isLoggedIn()) {
            callback(true)
            return
        }
        // Turns the IM callback into the boolean callback, so both the user login and the visitor
        // login report through the same path.
        val loginCallback = object : IMMessageManager.ImCallback {
            override fun onError(code: Int, msg: String?) {
                callback(false)
            }

            override fun onSuccess(vararg params: Any?) {
                callback(true)
            }
        }
        // Uses the same test as isLoggedIn(): a logged-in user signs in to IM with their own id,
        // and anyone else gets a visitor login.
        if (currentUser.userProfile.isValid && userRepo.isLoggedIn()) {
            val manager = imManager
            val userId = currentUser.userProfile.userId
            manager.login(userId, object : IMMessageManager.ImCallback {
                override fun onError(code: Int, msg: String?) {
                    loginCallback.onError(code, msg)
                }

                override fun onSuccess(vararg params: Any?) {
                    loginCallback.onSuccess(*params)
                }
            })
            return
        }
        imManager.visitorLogin(loginCallback)
    }

    override fun onNetTypeChanged(type: NetType, oldType: NetType) {
        // Any new type other than WIFI, including losing the connection, shows the not-Wi-Fi
        // toast.
        if (type != NetType.WIFI) {
            ToastUtils.show(R.string.network_not_wifi)
        }
    }

    fun openLive(liveId: String) {
        // The order matters: stop the old stream and clear its frame, then leave the old room
        // while liveInfo still describes it (leaveLive uses liveInfo.liveId, not this.liveId),
        // then run a first load for the new id.
        this.liveId = liveId
        stopPlay(true)
        leaveLive()
        loadLiveInfo(false)
    }

    fun reloadLive() {
        Logger.info("LiveGuestViewModel", "reload")
        // A reload skips the enter analytics, keeps reconnectCount and calls enterLive only if the
        // viewer had left.
        loadLiveInfo(true)
    }

    private fun loadLiveInfo(isReload: Boolean) {
        // Uses setValue, so this must run on the main thread; the response is also observed on the
        // main thread for the same reason.
        loading.value = true
        isRefreshing.value = false
        // Disposes any request still pending, so only the latest request can change the room
        // state.
        loadDisposable?.dispose()
        loadDisposable = liveRepo.getLiveInfo(liveId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                loading.value = false
                // When a first load fails, the error message is shown and isFollowed is posted
                // true, which keeps canShowFollowTip false.
                if (!isReload) {
                    isFollowed.postValue(true)
                    errorMessage.value = ExceptionUtils.getMessage(it, "获取直播信息失败")
                    return@doOnError
                }
                // When a reload fails, the stored url is played again, and the toast depends on
                // whether any connection exists.
                restartPlay()
                if (NetworkUtils.isConnected(context)) {
                    ToastUtils.show("当前网络差，稍等一下哦")
                    return@doOnError
                }
                ToastUtils.show("网络已关闭")
            }
            .doFinally { loadDisposable = null }
            .subscribe { info ->
                loading.value = false
                onLiveInfoLoaded(info, isReload)
                // Favorites are refreshed only on first loads; refreshFavoriteState also limits
                // itself to once every 5 s.
                if (!isReload) {
                    refreshFavoriteState()
                }
            }
    }

    private fun onLiveInfoLoaded(info: LiveInfo, isReload: Boolean) {
        if (!isReload) {
            // The enter analytics event fires only on first loads, never on reloads.
            BiRules.trackEvent("into,live_room_audience,,500", liveType)
        }
        liveInfo = info
        isRefreshing.value = false
        isPaused = false
        if (!isReload) {
            // The counter is kept on reloads, so a disconnect that follows a reload ends the room
            // instead of reloading forever.
            reconnectCount = 0
        }
        // Watch time restarts from here; enterLive sets it again when it runs.
        enterTime = System.currentTimeMillis()
        val studioInfo = info.studioInfo
        if (studioInfo != null) {
            val labelText = studioInfo.labels
            if (labelText != null) {
                // Labels are split on commas and blank entries dropped, so "music,,chat, " becomes
                // [music, chat].
                labels.postValue(labelText.split(",").filter { !it.isBlank() })
            }
        }
        val anchorInfo = info.anchorInfo
        if (anchorInfo != null) {
            anchorAvatar.postValue(anchorInfo.avatar)
            anchorNickname.postValue(anchorInfo.nickname)
            loadFollowState(anchorInfo.userId)
        }
        val studio = info.studioInfo
        if (studio != null) {
            hotNum.postValue(studio.hotNum.toInt().formatCount())
            // A background image is published only for audio rooms; any other case resets bgImage
            // to an empty string.
            if (studio.bgImage != null && info.isAudioLive()) {
                bgImage.postValue(studio.bgImage)
            } else {
                bgImage.postValue("")
            }
            theme.postValue(studio.theme)
        }
        // There are three outcomes: an online room plays and is entered, a stopped room shows the
        // end state, and any other state shows the loading view while the group is still joined.
        if (info.isOnline()) {
            isLiveStopped.value = false
            setPlayerLoading(false)
            val rtmpPlayUrl = info.studioInfo?.rtmpPlayUrl
            // Without a url the method returns before playback and before enterLive, so the group
            // is not joined.
            if (rtmpPlayUrl == null) {
                errorMessage.value = "数据异常"
                return
            }
            // The previous stream is stopped without clearing its last frame before the new url
            // starts.
            player.stopPlay(false)
            player.startPlay(rtmpPlayUrl, 0)
            setPlayerLoading(false)
            // On a reload, the group is joined and the timer started only if the viewer had left,
            // so there is no second join or second timer.
            if (!isReload || isLeft) {
                enterLive(info)
            }
        } else if (info.isStopped()) {
            if (!isReload) {
                resetState()
            }
            refreshFavoriteState()
            setPlayerLoading(false)
            isLiveStopped.value = true
        } else {
            refreshFavoriteState()
            isLiveStopped.value = false
            setPlayerLoading(true)
            if (!isReload || isLeft) {
                enterLive(info)
            }
        }
    }

    /**
     * Replays the stored url without fetching room info again; with no url the player stays
     * stopped. Called when a reload fails and from onLiveStart.
     */
    private fun restartPlay() {
        setPlayerLoading(false)
        player.stopPlay(false)
        val rtmpPlayUrl = liveInfo?.studioInfo?.rtmpPlayUrl
        if (rtmpPlayUrl != null) {
            player.startPlay(rtmpPlayUrl, 0)
        }
    }

    private fun setPlayerLoading(show: Boolean) {
        isPlayerLoading.postValue(show)
    }

    private fun loadFollowState(anchorId: String) {
        // A logged-out viewer is posted as not following, without any request.
        if (userRepo.isLoggedIn()) {
            relationshipRepo.getRelationship(anchorId)
                .map { it.followed == 1 }
                .subscribe { isFollowed.postValue(it) }
            return
        }
        isFollowed.postValue(false)
    }

    override fun onLiveEnd() {
        super.onLiveEnd()
        // Marks playback as ended, so the next disconnect or 2103 event ends the room.
        isPaused = true
    }

    override fun onLiveStart() {
        super.onLiveStart()
        // A restarted live replays the url already stored in liveInfo.
        restartPlay()
    }

    override fun onSyncData(data: SyncMessageData) {
        super.onSyncData(data)
        val hot = data.hotNum
        if (hot != null) {
            // The synced hot number is posted as received, unlike the formatted value set on load.
            hotNum.postValue(hot)
        }
        val bg = data.bgImage
        // Null or blank images are ignored; in audio rooms the image is downloaded with Glide on
        // the io scheduler and posted as a local file uri.
        if (bg != null && !bg.isBlank()) {
            if (liveInfo?.isAudioLive() == true) {
                avatarDisposable = Observable.just(bg)
                    .map { Glide.with(context).downloadOnly().load(it).submit().get() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { file -> bgImage.postValue(Uri.fromFile(file).toString()) }
            }
        }
        val liveTheme = data.theme
        if (liveTheme != null) {
            theme.postValue(liveTheme)
        }
    }

    override fun rejoinGroup(directly: Boolean) {
        // Nothing happens without a group id; both paths clear both flags so joinGroup proceeds
        // and the enter message can be sent again.
        val groupId = liveInfo?.groupId ?: return
        if (directly) {
            isEnteringGroup = false
            isGroupJoined = false
            joinGroup(groupId)
            return
        }
        isEnteringGroup = false
        isGroupJoined = false
        // The non-direct path leaves the group before joining it again.
        imManager.leaveGroup(groupId)
        joinGroup(groupId)
    }

    internal fun enterLive(info: LiveInfo) {
        liveInfo = info
        isLeft = false
        // Without a group id, only liveInfo and isLeft change: no listeners, no join and no timer.
        val groupId = info.groupId ?: return
        // The group and login listeners are registered before joining, so events from the join are
        // received.
        imManager.addGroupListener(groupId, this)
        imManager.addLoginStateListener(this)
        joinGroup(groupId)
        resetState()
        enterTime = System.currentTimeMillis()
        val newTimer = Timer()
        // The timer thread fires at once and then every 1000 ms. It computes elapsedWatchTime on
        // that thread and runs onTimer on the main thread, where an exception is logged so it does
        // not crash the app.
        newTimer.schedule(object : TimerTask() {
            override fun run() {
                elapsedWatchTime = System.currentTimeMillis() - enterTime
                mainHandler.post {
                    try {
                        onTimer(elapsedWatchTime)
                    } catch (e: Exception) {
                        Log.e("LiveGuestViewModel", "error onTimer", e)
                    }
                }
            }
        }, 0L, 1000L)
        // Storing through the setter cancels any timer left from an earlier enter.
        timer = newTimer
    }

    private fun joinGroup(groupId: String) {
        loginIM { success ->
            if (success && !isGroupJoined) {
                // The flag is set before the asynchronous join, so a second call during the join
                // is ignored; a failure clears it so a retry can happen.
                isGroupJoined = true
                imManager.joinGroup(groupId, object : IMMessageManager.ImCallback {
                    override fun onSuccess(vararg params: Any?) {
                        // The enter message is sent only by logged-in users; a visitor login joins
                        // the group without announcing itself.
                        if (isLoggedIn()) {
                            sendEnterMessage()
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        Logger.warn("LiveGuestViewModel", "进入直播间失败:$code, $msg")
                        isGroupJoined = false
                        onIMError(code)
                    }
                })
            }
        }
    }

    private fun leaveLive() {
        Logger.info("LiveGuestViewModel", "leaveLive:$liveId , isLeaved=$isLeft")
        // Leaving twice is harmless, because the second call returns here.
        if (isLeft) {
            return
        }
        hideFollowTip()
        isRefreshing.postValue(false)
        setSnapshotEnabled(false)
        trafficModeTip.postValue(false)
        // If liveInfo has no live id, only the UI is reset and isLeft stays false.
        val infoLiveId = liveInfo?.liveId ?: return
        // The visitor-leave call is fire-and-forget; its result is not used.
        liveRepo.visitorLeave(infoLiveId).subscribe()
        timer = null
        isGroupJoined = false
        isEnteringGroup = false
        // Without a group id the method returns before isLeft is set, so a later leaveLive runs
        // the steps again.
        val groupId = liveInfo?.groupId ?: return
        imManager.removeGroupListener(groupId, this)
        imManager.removeLoginStateListener(this)
        imManager.leaveGroup(groupId)
        isLeft = true
        Logger.info("LiveGuestViewModel", "leaveLive:$infoLiveId , isLeaved=$isLeft")
        BiRules.trackEvent("quit,live_room_audience,,500", liveType, infoLiveId)
    }

    public override fun onCleared() {
        // The teardown order is: cancel the timer, leave the room, detach the view, stop and clear
        // the frame, detach the listener, dispose the subscriptions, then unregister from network
        // changes.
        timer = null
        leaveLive()
        setPlayerView(null)
        stopPlay(true)
        player.setPlayListener(null)
        loadDisposable?.dispose()
        loadDisposable = null
        userEventDisposable?.dispose()
        userEventDisposable = null
        NetworkMonitor.unregister(this)
        super.onCleared()
    }

    fun resume() {
        // The player resumes only while the viewer is in a room; the follow state is refreshed
        // whenever an anchor id is known.
        if (!isLeft) {
            player.resume()
        }
        val userId = anchorId ?: return
        loadFollowState(userId)
    }

    fun setPlayerView(view: TXCloudVideoView?) {
        if (view != null) {
            player.setPlayerView(view)
            return
        }
        player.setPlayerView(null)
    }

    private fun stopPlay(clearLastFrame: Boolean) {
        player.stopPlay(clearLastFrame)
    }

    private fun stopPlayAndShowEnd() {
        // The new RuntimeException only makes the logger record the caller's stack trace.
        Logger.infoWithThrowable("LiveGuestViewModel", "stopPlayAndShowEnd", RuntimeException())
        // Uses postValue because this is reached from player and IM callbacks as well as from the
        // main thread.
        loading.postValue(false)
        stopPlay(false)
        leaveLive()
        setPlayerLoading(false)
        isLiveStopped.postValue(true)
    }

    @SuppressLint("CheckResult")
    fun follow(onSuccess: (() -> Unit)? = null) {
        if (!isLoggedIn()) {
            AppRouter.openLogin()
            return
        }
        val userId = anchorId ?: return
        if (!liveId.isBlank()) {
            // When a live id exists, the follow is also reported to the live repository,
            // separately from the relationship result.
            liveRepo.followAnchor(liveId).subscribe()
        }
        // On success the method posts followed, sends the IM follow message, toasts and then calls
        // onSuccess; on error it only toasts.
        relationshipRepo.follow(userId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                ToastUtils.show(ExceptionUtils.getMessage(it, context.getString(R.string.msg_follow_failed)))
            }
            .subscribe {
                isFollowed.postValue(true)
                sendFollowMessage()
                ToastUtils.show("关注成功")
                onSuccess?.invoke()
            }
        // The follow tip is hidden at once, before the follow result arrives.
        isFollowTipVisible.postValue(false)
    }

    fun followAndShowPrompt() {
        if (!isLoggedIn()) {
            AppRouter.openLogin()
            return
        }
        // isFollowPromptShown is set only after the follow succeeds.
        follow { isFollowPromptShown.postValue(true) }
    }

    @SuppressLint("CheckResult")
    fun loadEmojiPackages() {
        // Local packages are used first, and the remote fetch runs only when the local list is
        // empty. The kept packages are those with size other than 1 and isDynamic == 0; an error
        // posts null.
        emojiRepo.loadLocalEmojiPackages()
            .flatMap({ list ->
                if (list.isEmpty()) {
                    emojiRepo.fetchEmojiPackagesRemote()
                } else {
                    Observable.just(list)
                }
            }, Int.MAX_VALUE)
            .doOnError { emojiPackages.postValue(null) }
            .subscribe { list ->
                emojiPackages.postValue(list.filter { it.size != 1 && it.isDynamic == 0 })
            }
    }

    /** Loads again whether the viewer follows the anchor. */
    fun checkFollow() {
        val userId = anchorId ?: return
        loadFollowState(userId)
    }

    /** Reports the room (report type 15, sub type the live type); logged-out viewers go to login first. */
    fun reportAnchor() {
        if (!isLoggedIn()) {
            AppRouter.postLoginDelayed(context)
            return
        }
        AppRouter.openReport(context, liveInfo?.liveId ?: "", 15, liveType)
    }

    fun isLoggedIn(): Boolean {
        // Both a valid profile and a logged-in user repository are required.
        return currentUser.userProfile.isValid && userRepo.isLoggedIn()
    }

    fun tryShowRechargeCountdown(): Boolean {
        // Yields to the long-watch tip while that tip is showing.
        if (isLongWatchTip.value == true) {
            return false
        }
        // The && binds before ||: enterCount 2 at 200000 ms is blocked, enterCount 5 at 0 ms
        // passes and enterCount 0 at 300000 ms passes. Nothing in this class resets
        // isRechargeRequesting, so the countdown shows at most once per instance.
        if (enterCount < 5 && elapsedWatchTime < 300000L || isRechargeRequesting) {
            return false
        }
        isRechargeRequesting = true
        isRechargeCountdown.value = true
        // The countdown shows for 5 s, then hides and gives the long-watch tip a chance.
        Observable.just(false)
            .delay(5L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                isRechargeCountdown.value = false
                tryShowLongWatchTip()
            }
        return true
    }

    private fun tryShowLongWatchTip(): Boolean {
        // Skips while the recharge countdown is visible; the two tips hand over to each other when
        // each 5 s display ends.
        if (isRechargeCountdown.value == true) {
            return false
        }
        val allowed = isRechargeAllowed.value == true
        // The tip shows once, after 300000 ms (5 minutes) of watching, and only when recharge is
        // allowed; when it is not allowed (false or null), the tip is forced off.
        if (elapsedWatchTime >= 300000L && allowed) {
            if (!isCountdownStarted) {
                isCountdownStarted = true
                isLongWatchTip.value = true
                Observable.just(false)
                    .delay(5L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        isLongWatchTip.value = false
                        tryShowRechargeCountdown()
                    }
                return true
            }
        } else if (!allowed) {
            isLongWatchTip.postValue(false)
        }
        return false
    }

    @SuppressLint("CheckResult")
    fun loadNextLive(direction: Int = 1) {
        // The current id is captured before the request, so the error path checks the room that
        // was showing when the request started.
        val currentId = liveId
        loading.postValue(true)
        liveRepo.getNextLive(currentId, direction)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                Logger.errorWithThrowable("LiveGuestViewModel", "loadNextLive:加载下一个直播失败", it)
                loading.postValue(false)
                isLiveFavorite.postValue(liveRepo.hasOtherLive(currentId))
                // On failure the current room is published again, so observers keep it.
                mutableLiveInfo.postValue(liveInfo!!)
                refreshFavoriteState()
            }
            .subscribe { info ->
                loading.postValue(false)
                val nextId = info.liveId
                Logger.warn("LiveGuestViewModel", "loadNextLive:下一个直播:$nextId")
                // No next id means there is no room to switch to, and the current room is
                // published again.
                if (nextId == null) {
                    mutableLiveInfo.postValue(liveInfo!!)
                    refreshFavoriteState()
                    return@subscribe
                }
                // Cancels any pending load, leaves the old room while liveInfo still points to it
                // and clears the frame before taking on the new id.
                loadDisposable?.dispose()
                leaveLive()
                stopPlay(true)
                liveId = nextId
                // The next room is handled as a first load, with enter analytics, reconnect reset
                // and enterLive.
                onLiveInfoLoaded(info, false)
                mutableLiveInfo.postValue(info)
                isLiveFavorite.postValue(liveRepo.hasOtherLive(nextId))
            }
    }

    @SuppressLint("CheckResult")
    fun refreshFavoriteState() {
        val currentTimeMillis = System.currentTimeMillis()
        // The limit is one request every 5000 ms. doFinally stamps the time again on completion,
        // so a request from 0 that ends at 2000 blocks calls until 7000.
        if (currentTimeMillis - lastRefreshTime < 5000L) {
            return
        }
        lastRefreshTime = currentTimeMillis
        liveRepo.getLiveList()
            .doFinally { lastRefreshTime = System.currentTimeMillis() }
            .subscribe {
                // Uses liveId as it stands when the list arrives, not when the request started.
                isLiveFavorite.postValue(liveRepo.hasOtherLive(liveId))
            }
    }

    private fun setSnapshotEnabled(show: Boolean) {
        // isSnapshotShown is posted on every call, but a bitmap is captured or cleared only in
        // video rooms; the capture arrives later through the player callback.
        isSnapshotShown.postValue(show)
        if (liveInfo?.isVideoLive() == true) {
            if (show) {
                player.snapshot { bitmap -> snapshot.postValue(bitmap) }
                return
            }
            snapshot.postValue(null)
        }
    }

    override fun onUserInteract() {
        super.onUserInteract()
        // Every user interaction tries the follow tip, and canShowFollowTip limits it to once.
        showFollowTip()
    }

    internal fun showFollowTip() {
        if (!canShowFollowTip()) {
            return
        }
        // The flag is set before display, so the tip shows at most once until hideFollowTip runs
        // in leaveLive; it hides itself after 3 s.
        isRechargeTipShown = true
        isFollowTipVisible.postValue(true)
        tipDisposable = Observable.timer(3L, TimeUnit.SECONDS)
            .subscribe { isFollowTipVisible.postValue(false) }
    }

    private fun hideFollowTip() {
        tipDisposable?.dispose()
        isRechargeTipShown = false
        isFollowTipVisible.postValue(false)
    }

    override fun onUserEnter(user: Message.UserInfo) {
        super.onUserEnter(user)
        // Each other user who enters posts one event of 1; the viewer's own entry is ignored.
        if (!user.isSelf) {
            unreadCount.postValue(1)
        }
    }

    /** 发送留言 */
    fun sendMessage(text: String) {
        // If the IM login fails, the sending state is cleared here; otherwise sendTextMessage
        // clears it on every path.
        loginIM { success ->
            if (!success) {
                isMessageSending.postValue(false)
                ToastUtils.show("留言失败")
            } else {
                sendTextMessage(text)
                // After a sent message, the follow tip is tried again 3 s later; tipDisposable is
                // replaced by this delay.
                if (canShowFollowTip()) {
                    tipDisposable = Observable.timer(3L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { showFollowTip() }
                }
            }
        }
    }

    private fun onTimer(time: Long) {
        Logger.debug("LiveGuestViewModel", "onTimer:$time")
        tryShowLongWatchTip()
        tryShowRechargeCountdown()
        // The follow tip is also forced once the watch time passes 300000 ms, if it has not shown
        // yet.
        if (!isRechargeTipShown && elapsedWatchTime > 300000L) {
            showFollowTip()
        }
        // This is true when elapsed has crossed into a new minute since the previous tick. For
        // example, 59800 then 60803 refreshes.
        val previousTime = lastTimerTime
        lastTimerTime = time
        // lastTimerTime is not reset between rooms, so if the last room reached 125000 ms, the
        // first tick at 0 in the new room refreshes at once.
        if (time / 60000L != previousTime / 60000L) {
            refreshFavoriteState()
        }
    }

    private fun sendEnterMessage() {
        val groupId = liveInfo?.groupId
        // A null or blank group id stops the enter message after logging.
        if (groupId == null || groupId.isBlank()) {
            Logger.error("LiveGuestViewModel", "没有获取到直播群")
            return
        }
        // Ensures one enter message per join; a send error clears the flag, and rejoinGroup and
        // leaveLive clear it too.
        if (!isEnteringGroup) {
            isEnteringGroup = true
            val manager = imManager
            manager.sendGroupMessage(groupId, Message.enter(manager.selfInfo), object : IMMessageManager.ImCallback {
                override fun onError(code: Int, msg: String?) {
                    isEnteringGroup = false
                    onIMError(code)
                }

                override fun onSuccess(vararg params: Any?) {
                }
            })
        }
    }

    private fun onIMError(code: Int) {
        // Only these two codes end the room, which the log ties to a missing or dismissed group;
        // other codes do nothing here.
        if (10010 == code || code == 10015) {
            Logger.warn("LiveGuestViewModel", "群组不存在，或者曾经存在过，但是目前已经被解散")
            stopPlayAndShowEnd()
        }
    }

    private fun sendTextMessage(text: String) {
        val groupId = liveInfo?.groupId
        if (groupId == null || groupId.isBlank()) {
            Logger.error("LiveGuestViewModel", "没有获取到直播群")
            ToastUtils.show("留言失败")
            isMessageSending.postValue(false)
            return
        }
        // The text passes checkTagDisabled before it is sent; a rejected text only toasts and
        // clears the sending state.
        userRepo.checkTagDisabled(text)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                ToastUtils.show(ExceptionUtils.getMessage(it, "留言失败"))
                isMessageSending.postValue(false)
            }
            .subscribe { passed ->
                if (passed) {
                    val manager = imManager
                    manager.sendGroupMessage(groupId, Message.text(manager.selfInfo, text), object : IMMessageManager.ImCallback {
                        override fun onError(code: Int, msg: String?) {
                            Logger.warn("LiveGuestViewModel", "sendTextMsg failed:$code, $msg")
                            // Codes 9506 to 9519 inclusive show the network toast, so 9510 gives
                            // "网络异常" and 9520 gives "留言失败".
                            if (9506 > code || 9519 < code) {
                                ToastUtils.show("留言失败")
                            } else {
                                ToastUtils.show("网络异常")
                            }
                            onIMError(code)
                            isMessageSending.postValue(false)
                        }

                        override fun onSuccess(vararg params: Any?) {
                            onlineCount2.postValue(-1)
                            isMessageSending.postValue(false)
                        }
                    })
                    return@subscribe
                }
                isMessageSending.postValue(false)
                ToastUtils.show("内容包含敏感词")
            }
    }

    private fun sendFollowMessage() {
        val groupId = liveInfo?.groupId
        if (groupId == null || groupId.isBlank()) {
            Logger.error("LiveGuestViewModel", "没有获取到直播群")
            return
        }
        // The follow message is best effort: success is ignored, and errors only go through
        // onIMError.
        imManager.sendGroupMessage(groupId, Message.follow(imManager.selfInfo), object : IMMessageManager.ImCallback {
            override fun onError(code: Int, msg: String?) {
                onIMError(code)
            }

            override fun onSuccess(vararg params: Any?) {
            }
        })
    }

    private fun setVideoSize(width: Int, height: Int) {
        // Posted as Point(width, height), taken from the 2009 event parameters.
        videoSize.postValue(Point(width, height))
    }

    override fun isAnchor(): Boolean {
        // Returns false because this model is the audience side.
        return false
    }

}
