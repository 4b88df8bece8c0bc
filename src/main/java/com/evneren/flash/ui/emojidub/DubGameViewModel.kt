/*
 * Runs one emoji dubbing round on the client: it loads a room, joins the room's IM group, and
 * turns each server status into a numeric gameState and other LiveData the screen observes.
 * Statuses arrive from the first fetchRoom, from DubStatusMessage group messages (older ts
 * dropped) and from a refetch when the network returns, and every one goes through handleStatus,
 * which first cancels whatever the previous status left pending. When this user wins a grab, a
 * heartbeat starts and recording begins two seconds later; the finished WAV becomes an MP3, is
 * played back, uploaded and reported with sendDubAudio. Likes and tramples are batched through
 * ClickDebouncer and credited to the dub held in grabStatus, while dub_hello and dub_welcome
 * messages track which members are present. Most actions rely on roomId and room, which loadRoom
 * sets.
 */
package com.evneren.flash.ui.emojidub

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.almenex.audio.AudioUtil
import cn.almenex.audio.record.AudioRecorder
import cn.almenex.common.network.NetType
import cn.almenex.common.network.NetTypeListener
import cn.almenex.common.network.NetworkMonitor
import cn.almenex.common.utils.Logger
import com.fenvezo.player.util.ResourceLoader
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.exception.ApiException
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.data.repository.DubRepository
import com.evneren.flash.data.upload.Uploader
import com.evneren.flash.data.upload.UploaderProvider
import com.evneren.flash.model.emojidub.DubMember
import com.evneren.flash.model.emojidub.DubRoom
import com.evneren.flash.model.emojidub.DubStatus
import com.evneren.flash.model.emojidub.DubStatusMessage
import com.evneren.flash.model.live.Message
import com.evneren.flash.model.live.UnknownMessage
import com.evneren.flash.ui.live.IMMessageManager
import com.evneren.flash.ui.read.BgMusicPlayer
import com.evneren.flash.ui.web.WebInterface
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.NoStickyLiveData
import com.evneren.flash.utils.debounce.ClickDebouncer
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Registers with NetworkMonitor and adds a login listener to IMMessageManager in init; onCleared
 * removes both along with the group listener.
 */
class DubGameViewModel(
    context: Context,
    private val currentUser: UserProfileRepository,
    private val dubRepo: DubRepository,
    private val userSigProvider: IMMessageManager.UserSigProvider,
    private val fileConfig: AppDirectories,
    private val uploadManager: UploaderProvider
) : ViewModel(), NetTypeListener {

    /**
     * Passes IM events into the view model: onMessage hands every message to processGameMessage,
     * while onMemberEnter reacts only to the loaded room's group.
     */
    class GroupMessageListener(private val dubGameViewModel: DubGameViewModel) : IMMessageManager.MessageListener {
        override fun onMessage(groupId: String, message: Message) {
            dubGameViewModel.processGameMessage(message)
        }

        override fun onMemberEnter(groupId: String, uid: String, deviceToken: String) {
            if (dubGameViewModel.getGroupId() != groupId) return
            // The newcomer gets a direct dub_welcome and is marked entered; markMemberEntered
            // ignores uids that are not room members.
            dubGameViewModel.sendWelcome(uid)
            dubGameViewModel.markMemberEntered(uid)
        }

        override fun onMessageRevoked(uid: String, message: Message) {
            // A revoked dub_welcome from uid also counts as that member having entered.
            if (message.type == "dub_welcome") {
                dubGameViewModel.markMemberEntered(uid)
            }
        }

        override fun onMemberStatus(groupId: String, uid: String, deviceToken: String, isOnline: Boolean) {
        }
    }

    /**
     * On any login state change, rejoins the loaded room's group; a successful join says hello
     * again so others re-mark this user. Nothing happens before a room with a non-empty group id
     * is stored.
     */
    private inner class NetworkListener : IMMessageManager.LoginStateListener {
        override fun onLoginStateChanged(isLoggedIn: Boolean) {
            val groupId = room?.groupId
            if (groupId != null && groupId.isNotEmpty()) {
                IMMessageManager.instance.joinGroup(groupId, joinGroupCallback)
            }
        }
    }

    private val uploadRepo: Uploader = uploadManager.defaultUploader()

    companion object {
        private const val TAG = "DubGameViewModel"
        // Seconds; used for the delay before the grab prompt, the delay before recording and the
        // heartbeat interval.
        private const val REFRESH_INTERVAL = 2L
        // gameState set when fetchRoom fails or the fetched room fails validation.
        private const val GAME_STATE_LOAD_ERROR = -3
        // gameState while no room has been applied; set in init and again at the start of each
        // loadRoom.
        private const val GAME_STATE_INVALID = -2
    }

    fun getUserId() = currentUser.getUserProfile().userId
    /**
     * Set by loadRoom and cleared in onCleared; onRecordComplete treats an empty value as the view
     * model being gone.
     */
    var roomId: String = ""
    /**
     * The single pending delayed step (grab prompt or recording start); setPrepareTimer disposes
     * the previous one before storing a new one.
     */
    private var prepareTimer: Disposable? = null
    private var loadRoomDisposable: Disposable? = null
    private var heartbeatDisposable: Disposable? = null

    /**
     * Stored once by onRoomLoaded; while non-null, later loads are ignored.
     */
    private var room: DubRoom? = null
    /**
     * Status whose uid and turn receive likes and tramples; set when this user wins a grab (status
     * 2) and when a dub plays (status 5).
     */
    private var grabStatus: DubStatus? = null
    /**
     * Set by a failed grab and reset at the end of the next handleStatus that finds a room, so the
     * "someone else got it" toast shows at most once per grab.
     */
    private var grabbedByOther = false
    /**
     * Latest applied status; its ts orders incoming status messages, and its turn is read by grab,
     * the heartbeat and sendDubAudio at the moment they run.
     */
    var status = DubStatus()
    /**
     * Title image of the current turn, handed to the recorder when recording starts.
     */
    private var imageUrl: String = ""
    /**
     * Keyed by userId; filled in onRoomLoaded and the only source for enteredUserIds.
     */
    private val membersById = mutableMapOf<String, DubMember>()
    val enteredUserIds = MutableLiveData<Set<String>>()
    val titleImage = MutableLiveData<String>()
    val firstHalfMembers = MutableLiveData<List<DubMember>>()
    val secondHalfMembers = MutableLiveData<List<DubMember>>()
    /**
     * -3, -2 and -1 come from loading; handleStatus and its helpers set 0 to 5, onGameOver sets 6
     * and then 7.
     */
    val gameState = MutableLiveData<Int>()
    val recordingVolume = MutableLiveData<Float>()
    val grabbingUid = MutableLiveData<String>()
    val likeNum = NoStickyLiveData<Int>()
    val trampleNum = NoStickyLiveData<Int>()
    val networkTip = MutableLiveData<String>()
    private fun getGroupId(): String = room?.groupId ?: ""

    private val disposables = CompositeDisposable()
    /**
     * Error handling is set in init.
     */
    private val audioPlayer = BgMusicPlayer { }

    private val groupListener = GroupMessageListener(this)
    /**
     * After a successful join this client announces itself to the group with dub_hello.
     */
    private val joinGroupCallback = object : IMMessageManager.ImCallback {
        override fun onError(code: Int, msg: String?) {
            Logger.w(TAG, "$code, msg=$msg")
        }

        override fun onSuccess(vararg params: Any?) {
            Logger.w(TAG, "")
            sayHello(getGroupId())
        }
    }
    private val networkListener = NetworkListener()

    /**
     * showLikeNum is passed as doOnPost and publishes the number it gets; the doBlock lambda, for
     * n above zero, resets the shown count and sends n likes for grabStatus's uid and turn.
     * Nothing is sent until grabStatus has a uid and a turn above zero.
     */
    private val likeNumCounter = ClickDebouncer(doOnPost = ::showLikeNum, doBlock = { n: Int ->
        if (n > 0) {
            likeNum.value = 0
            val status = grabStatus
            if (status?.uid != null && status.turn > 0) {
                dubRepo.giveDubLikeCount(roomId, status.uid ?: "", status.turn, n)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { t ->
                        if (ExceptionUtils.isNetworkException(t)) {
                            showNetworkTip(false)
                        }
                    }
                    .doOnNext { clearNetworkTip() }
                    .subscribe()
            }
        }
    })
    /**
     * Same flow as likeNumCounter, sending the count through stepOnDubCount and resetting
     * trampleNum.
     */
    private val trampleNumCounter = ClickDebouncer(doOnPost = ::showTrampleNum, doBlock = { n: Int ->
        if (n > 0) {
            trampleNum.value = 0
            val status = grabStatus
            if (status?.uid != null && status.turn > 0) {
                dubRepo.stepOnDubCount(roomId, status.uid ?: "", status.turn, n)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { t ->
                        if (ExceptionUtils.isNetworkException(t)) {
                            showNetworkTip(false)
                        }
                    }
                    .doOnNext { clearNetworkTip() }
                    .subscribe()
            }
        }
    })
    /**
     * The callbacks feed recordingVolume, the convert-upload-report chain and the heartbeat stop
     * on a recording error.
     */
    val dubRecorder = DubRecorder(
        fileConfig,
        ::onRecording,
        ::onRecordComplete,
        ::onRecordError
    )

    init {
        // Holds the screen in the "no room" state until loadRoom delivers one.
        gameState.value = GAME_STATE_INVALID
        IMMessageManager.instance.init(context, currentUser, userSigProvider)
        IMMessageManager.instance.addLoginStateListener(networkListener)
        NetworkMonitor.register(this)
        // Playback errors are always logged; a toast shows the message except for
        // IllegalStateException.
        audioPlayer.onErrorCallback = { t ->
            if (t !is IllegalStateException) {
                ToastUtils.show("${t?.message}")
            }
            Logger.errorWithThrowable(TAG, "", t)
        }
    }

    /**
     * Validation runs in map before the main thread: unless the status is 6, a room with no images
     * or no members becomes an ApiException, which leads to GAME_STATE_LOAD_ERROR. A null status
     * is validated too, since null is not 6.
     */
    fun loadRoom(roomId: String) {
        this.roomId = roomId
        gameState.value = GAME_STATE_INVALID
        loadRoomDisposable = dubRepo.fetchRoom(roomId)
            .map { v ->
                if (v.status?.status != 6) {
                    if (v.images.isEmpty()) {
                        throw ApiException(0, "")
                    }
                    if (v.members.isEmpty()) {
                        throw ApiException(0, "缺少成员列表")
                    }
                }
                v
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { t ->
                Logger.errorWithThrowable(TAG, "load error", t)
                gameState.value = GAME_STATE_LOAD_ERROR
            }
            .subscribe { v -> onRoomLoaded(v) }
    }

    /**
     * Only the first room is taken. For any status but 6 it indexes members, marks this user
     * entered, splits the list, shows the turn's title image and joins the IM group; status 6
     * skips all that and goes straight to handleStatus. A room with a null status is stored and
     * nothing else happens.
     */
    private fun onRoomLoaded(v: DubRoom) {
        if (room != null) {
            // loaded
            return
        }
        room = v
        v.status?.let { newStatus ->
            if (newStatus.status != 6) {
                val size = v.members.size
                membersById.clear()
                v.members.forEach {
                    if (it.userId == getUserId()) {
                        it.isEnter = 1
                    }
                    membersById[it.userId] = it
                }
                // Example: five members give indices 0 to 1 to the first half and 2 to 4 to the
                // second, so an odd member lands in the second half.
                firstHalfMembers.value = v.members.slice(0 until size / 2)
                secondHalfMembers.value = v.members.slice(size / 2 until size)
                status = v.status ?: status
                gameState.value = -1
                setTitleImageFromIndex(status.imageIndex)
                IMMessageManager.instance.joinGroup(v.groupId, joinGroupCallback)
                IMMessageManager.instance.addGroupListener(v.groupId, groupListener)
            }
            handleStatus(newStatus)
        }
    }

    /**
     * Each status replaces what the previous one left: playback stops unless the new status is 5,
     * disposables.clear() cancels delay timers, the heartbeat and any pending sendDubAudio or
     * network refetch, and recording stops unless the status is 2 or 3.
     */
    private fun handleStatus(newStatus: DubStatus) {
        if (audioPlayer.playing && newStatus.status != 5) {
            // 停止播放
            stopPlayback()
        }
        disposables.clear()
        if (newStatus.status != 2 && newStatus.status != 3) {
            dubRecorder.stopRecord()
        }
        // Reads the turn of the status being replaced, so it must come before the assignment. From
        // onRoomLoaded, status already holds the loaded status, so there it reflects the new turn.
        val firstTurn = status.turn == 0
        status = newStatus
        // Without a room only the stopping and the status assignment take effect, and
        // grabbedByOther keeps its value.
        room ?: return

        when (newStatus.status) {
            1 -> {
                gameState.value = 0
                // If the previous turn was 0 the state moves to 1 at once; otherwise it waits
                // REFRESH_INTERVAL seconds.
                updateTitleImage(newStatus.imageIndex, !firstTurn)
            }
            2 -> {
                // This user won the grab: state 3 now, and startRecording moves to 4 two seconds
                // later.
                if (newStatus.uid == currentUser.getUserProfile().userId) {
                    gameState.value = 3
                    grabStatus = newStatus
                    startRecording(newStatus.turn)
                } else {
                    if (grabbedByOther) {
                        ToastUtils.show("哎呀，被别人抢到了，下次要较快手速啦")
                    }
                    gameState.value = 2
                }
            }
            3 -> {
                if (newStatus.uid == currentUser.getUserProfile().userId) {
                    gameState.value = 4
                } else {
                    gameState.value = 2
                }
            }
            // grabStatus now follows the playing dub, so likes and tramples sent during playback
            // go to its uid and turn.
            5 -> {
                grabStatus = newStatus
                playAudio(newStatus.audioUrl)
            }
            6 -> {
                onGameOver()
            }
        }
        grabbedByOther = false
    }

    /**
     * Tries to grab this turn's emoji. Who got it comes with the room's next status; a grab that
     * failed makes that status tell the user someone else was faster.
     */
    fun grab() {
        dubRepo.grabEmoji(roomId, status.turn)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                clearNetworkTip()
                // Only a reported failure arms the toast; a network error just shows the
                // poor-network tip.
                grabbedByOther = !result.grabSuccess
            }, { t ->
                Logger.errorWithThrowable(TAG, "grab", t)
                if (ExceptionUtils.isNetworkException(t)) {
                    showNetworkTip(false)
                }
            })
    }

    /** One like for the dub playing now; the clicks are counted and sent together. */
    fun giveLike() = likeNumCounter.onClick()

    /** One trample for the dub playing now; the clicks are counted and sent together. */
    fun stepOn() = trampleNumCounter.onClick()

    /**
     * gameState 5 and grabbingUid are set even when url is null; only playback is skipped.
     * onRecordComplete also plays the local recording through here.
     */
    private fun playAudio(url: String?) {
        Logger.w(TAG, "playAudio:url=$url")
        gameState.value = 5
        grabbingUid.value = status.uid
        if (url == null) return
        audioPlayer.play(ResourceLoader.toPrimaryUrl(url), false, 100)
    }

    private fun stopPlayback() {
        grabbingUid.value = ""
        audioPlayer.stop()
    }


    /**
     * Returns early when no room is stored, since setTitleImageFromIndex returns true only then.
     * The timer goes into disposables and prepareTimer, so the next status or another delay
     * cancels it.
     */
    private fun updateTitleImage(index: Int, showTimer: Boolean) {
        if (setTitleImageFromIndex(index)) return
        if (!showTimer) {
            gameState.value = 1
            return
        }
        val t = Observable.timer(REFRESH_INTERVAL, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                Logger.d(TAG, "showGrabDub timer dispose")
            }
            .subscribe {
                gameState.value = 1
            }
        setPrepareTimer(t)
        disposables.add(t)
    }

    private fun setTitleImageFromIndex(imageIndex: Int): Boolean {
        val room = room ?: return true
        // imageIndex has to be a valid index into room.images, or this lookup throws.
        val image = room.images[imageIndex]
        setTitleImage(image.titleImage ?: "")
        return false
    }

    private fun setTitleImage(url: String) {
        imageUrl = url
        // postValue lets this run from any thread.
        titleImage.postValue(url)
    }

    private fun setPrepareTimer(t: Disposable) {
        prepareTimer?.dispose()
        prepareTimer = t
    }

    /**
     * The heartbeat starts at once while recording begins after REFRESH_INTERVAL seconds; turn is
     * captured here, whereas the heartbeat and sendDubAudio read status.turn when they fire.
     */
    private fun startRecording(turn: Int) {
        val t = Observable.timer(REFRESH_INTERVAL, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose {
                Logger.d(TAG, "prepareToRecording timer dispose")
            }
            .subscribe {
                gameState.value = 4
                dubRecorder.startRecord(imageUrl, turn)
            }
        setPrepareTimer(t)
        disposables.add(t)
        startHeartbeat()
    }

    private fun startHeartbeat() {
        // Each cycle waits REFRESH_INTERVAL seconds, then calls dubHeart; repeat resubscribes only
        // after a completed cycle, so an error ends the chain. A network error shows the tip and
        // error code 1 stops the heartbeat.
        heartbeatDisposable = Observable.timer(REFRESH_INTERVAL, TimeUnit.SECONDS)
            .flatMap {
                dubRepo.dubHeart(roomId, status.turn)
                    .doOnError { t ->
                        when {
                            ExceptionUtils.isNetworkException(t) -> {
                                showNetworkTip(false)
                            }
                            ExceptionUtils.getCode(t) == 1 -> {
                                stopHeartbeat()
                            }
                        }
                    }
                    .doOnNext {
                        clearNetworkTip()
                    }
            }
            .repeat()
            .subscribe()
        // Kept in disposables too, so handleStatus and onCleared end it along with the timers.
        disposables.add(heartbeatDisposable!!)
    }

    private fun stopHeartbeat() {
        heartbeatDisposable?.dispose()
        heartbeatDisposable = null
    }

    /**
     * Status messages with a ts older than the applied one are dropped; an equal ts is applied
     * again. A dub_hello from another client marks its sender entered and answers with a direct
     * dub_welcome.
     */
    private fun processGameMessage(message: Message) {
        Logger.info(TAG, "processGameMessage:$message")
        if (message is DubStatusMessage) {
            val status = message.data
            if (status.ts < this.status.ts) {
                Logger.info(TAG, "processGameMessage:过期了")
                return
            }
            handleStatus(status)
        } else if (message is UnknownMessage) {
            if (message.type == "dub_hello") {
                val uid = message.user?.userId ?: return
                markMemberEntered(uid)
                sendWelcome(uid)
            }
        }
    }

    /**
     * Failures are only logged; the hello is not retried until the group is joined again.
     */
    private fun sayHello(groupId: String) {
        IMMessageManager.instance.sendGroupMessage(
            groupId,
            UnknownMessage("dub_hello", IMMessageManager.instance.selfInfo, null),
            object : IMMessageManager.ImCallback {
                override fun onError(code: Int, msg: String?) {
                    Logger.w(TAG, "sayHello error: code=$code, msg=$msg")
                }

                override fun onSuccess(vararg params: Any?) {
                }
            }
        )
    }

    private fun sendWelcome(uid: String) {
        IMMessageManager.instance.sendMessage(
            uid,
            UnknownMessage("dub_welcome", IMMessageManager.instance.selfInfo, null),
            null
        )
    }

    /**
     * Pending like and trample counts are flushed before results are saved. The switch to state 7
     * is not in disposables, so a later status does not cancel it.
     */
    private fun onGameOver() {
        Logger.d(TAG, "onGameOver")
        likeNumCounter.flush()
        trampleNumCounter.flush()
        dubRepo.saveDubResult(roomId, dubRecorder.dubAudios)
        val result = JSONObject()
        result.put("room_id", roomId)
        WebInterface.postMessage("", result)
        ToastUtils.show("")
        gameState.value = 6

        Observable.timer(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                gameState.value = 7
            }
    }


    override fun onCleared() {
        NetworkMonitor.unregister(this)
        audioPlayer.stop()
        dubRecorder.cancel()
        IMMessageManager.instance.removeGroupListener(getGroupId(), groupListener)
        IMMessageManager.instance.removeLoginStateListener(networkListener)
        loadRoomDisposable?.dispose()
        disposables.dispose()
        // With roomId empty, a recording that completes later stops the heartbeat and skips the
        // upload.
        roomId = ""
        room = null
        super.onCleared()
    }

    private fun onRecordError(e: AudioRecorder.RecordException) {
        // Only the heartbeat stops; gameState stays where it was.
        stopHeartbeat()
    }

    private fun onRecording(volume: Float) {
        Logger.d(TAG, "onRecording:$volume")
        recordingVolume.postValue(volume)
    }

    /**
     * Conversion runs on the computation scheduler; if convertWavToMp3 throws, encodeMp3 with 7
     * writes to the same output path. Example: "/rec/a.wav" becomes "/rec/a.mp3", and the upload
     * key is "user/" + user id + current millis + ".mp3".
     */
    private fun onRecordComplete(path: String, duration: Long) {
        if (roomId.isEmpty()) {
            stopHeartbeat()
            return
        }
        // Ends with a dot so the extension taken from the converted file can be appended directly.
        val prefix = "user/${getUserId()}${System.currentTimeMillis()}."
        Observable.just(path)
            .map { file ->
                var outPath = path.replace(".wav", ".mp3")
                try {
                    AudioUtil.convertWavToMp3(file, outPath)
                } catch (ex: Exception) {
                    // 转换失败时指定参数重试
                    outPath = path.replace(".wav", ".mp3")
                    AudioUtil.encodeMp3(file, outPath, 7)
                }
                outPath
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { file ->
                playAudio(Uri.fromFile(File(file)).toString())
                // Back on the main thread the converted file is played through playAudio, which
                // sets state 5, and then uploaded; the value the upload emits is passed to
                // sendUploadResult as the url.
                val ext = file.substringAfterLast('.')
                uploadRepo.uploadAsync(File(file), prefix + ext)
            }
            .doOnError { t ->
                stopHeartbeat()
                // Both error handlers run for one error: the first stops the heartbeat, the second
                // logs again and may show the poor-network tip.
                Logger.errorWithThrowable(TAG, "onRecordComplete", t)
            }
            .doOnError { t ->
                Logger.errorWithThrowable(TAG, "onUploadComplete: sendDubAudio", t)
                if (ExceptionUtils.isNetworkException(t)) {
                    showNetworkTip(false)
                }
            }
            .doOnNext { url ->
                sendUploadResult(url, duration)
                clearNetworkTip()
            }
            .subscribe()
    }

    /**
     * retry(2) allows up to three attempts, and doFinally stops the heartbeat after success or the
     * last failure. The call sits in disposables, so a new status cancels it.
     */
    private fun sendUploadResult(url: String, duration: Long) {
        disposables.add(
            dubRepo.sendDubAudio(roomId, status.turn, url, duration)
                .retry(2)
                .doFinally { stopHeartbeat() }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { t ->
                    Logger.errorWithThrowable(TAG, "onUploadComplete: sendDubAudio", t)
                    if (ExceptionUtils.isNetworkException(t)) {
                        showNetworkTip(false)
                    }
                }
                .doOnNext { clearNetworkTip() }
                .subscribe()
        )
    }

    /**
     * A change from NONE to any network refetches the room and applies its status through
     * handleStatus without the ts check; a room with no status fails at status!! and takes the
     * error path. A change to NONE shows the disconnect tip.
     */
    override fun onNetTypeChanged(type: NetType, oldType: NetType) {
        if (oldType == NetType.NONE && type != oldType) {
            if (roomId.isNotEmpty()) {
                disposables.add(
                    dubRepo.fetchRoom(roomId)
                        .map { it.status!! }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError {
                            Logger.errorWithThrowable(TAG, "onUploadComplete: sendDubAudio", it)
                            if (ExceptionUtils.isNetworkException(it)) {
                                showNetworkTip(false)
                            }
                        }
                        .subscribe { newStatus ->
                            clearNetworkTip()
                            handleStatus(newStatus)
                        }
                )

            }
        } else if (type == NetType.NONE) {
            showNetworkTip(true)
        }
    }

    /**
     * true always posts the disconnect text; false posts the poor-network text only when no tip is
     * showing, so it never replaces the disconnect tip.
     */
    private fun showNetworkTip(required: Boolean) {
        val tip = networkTip.value
        if (tip.isNullOrEmpty() || required) {
            networkTip.postValue(
                if (required) {
                    "当前已断网，请尽快连接网络保证游戏正常"
                } else {
                    "当前网络不佳，请尽快切换网络保证游戏正常"
                }
            )
        }
    }

    private fun clearNetworkTip() {
        // An empty string hides the tip, which lets the next poor-network tip appear.
        networkTip.postValue("")
    }

    private fun showLikeNum(n: Int) {
        likeNum.value = n
    }

    private fun showTrampleNum(n: Int) {
        trampleNum.value = n
    }

    /**
     * Only a known member not yet entered changes anything. The published set holds every entered
     * member, including this user when listed, who was marked at load but is first published here.
     */
    private fun markMemberEntered(userId: String) {
        val member = membersById[userId] ?: return
        if (member.isEnter == 1) {
            return
        }
        // mark member entered
        membersById[userId]?.isEnter = 1
        enteredUserIds.postValue(
            membersById.values.asSequence().filter { it.isEnter == 1 }.map { it.userId }.toSet()
        )
    }

}
