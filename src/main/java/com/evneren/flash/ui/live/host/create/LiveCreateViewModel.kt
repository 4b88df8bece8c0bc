/*
 * Holds all state of the live-creation screen and drives the create flow. Form input (title, cover
 * key, labels, background, theme, type, location) is written into one LiveCreationForm. create()
 * validates the form and logs into IM; createLive() then posts the form, joins the IM group and
 * fetches the room. Next, either the room opens at once or each selected share platform runs in
 * turn through ShareAction before createdLiveInfo is published. The cached liveInfo lets a retry
 * reuse a room already created, and form changes reset it. Camera, beauty and music settings go to
 * LivePushUtil, whose static state onCleared resets.
 */
package com.evneren.flash.ui.live.host.create

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.location.LocationManager
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.almenex.common.utils.Logger
import com.fenvezo.player.util.ResourceLoader.toSecureUrl
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.config.AppRouter
import com.evneren.flash.config.BooleanPreference
import com.evneren.flash.config.SharedIntPreference
import com.evneren.flash.data.repository.LiveRepository
import com.evneren.flash.data.repository.LiveRepository.AddressComponentLocationMapper
import com.evneren.flash.data.repository.LiveRepository.JoinGroupFunction
import com.evneren.flash.data.repository.LiveRepository.LiveInfoFetcher
import com.evneren.flash.data.repository.LiveRepository.StudioInfoMapper
import com.evneren.flash.data.repository.LiveRepository.UserTagsMapper
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.data.upload.QiniuUploader
import com.evneren.flash.data.upload.Uploader
import com.evneren.flash.data.upload.UploaderProvider
import com.evneren.flash.model.ListResult
import com.evneren.flash.model.UserTag
import com.evneren.flash.model.creation.BackgroundMusicData
import com.evneren.flash.model.live.BgImage
import com.evneren.flash.model.live.LiveCreationForm
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.model.live.LiveThemeData
import com.evneren.flash.model.live.Location
import com.evneren.flash.ui.base.PagedListData
import com.evneren.flash.ui.live.TIMMessageManager
import com.evneren.flash.ui.live.IMMessageManager.ImCallback
import com.evneren.flash.ui.live.UserSigFetcher
import com.evneren.flash.ui.live.host.LivePushUtil
import com.evneren.flash.ui.live.host.viewmodel.BgImageViewModel
import com.evneren.flash.ui.live.host.viewmodel.ThemeViewModel
import com.evneren.flash.utils.AppInstallChecker
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.ShareUtil
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.core.utils.ToastUtils
import com.evneren.lib.share.SharePlatform
import com.tencent.rtmp.ui.TXCloudVideoView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * Its init block starts the location lookup, IM setup and the label, music, image and theme loads
 * as soon as the factory builds it.
 */
class LiveCreateViewModel(
    private val context: Context,
    private val liveRepo: LiveRepository,
    private val uploadManager: UploaderProvider,
    private val currentUser: UserProfileRepository,
    private val userRepo: UserRepo,
    private val preferences: SharedPreferences,
    fileConfig: AppDirectories
) : ViewModel() {

    /**
     * Panel ids for configViewType; the fragment shows panels only for 6 and 7, and requestBack
     * treats 0 as no panel.
     */
    companion object {
        const val CONFIG_NONE = 0            // 无主面板
        const val CONFIG_FILTER = 1         // 滤镜
        const val CONFIG_BEAUTY = 2          // 美颜
        const val CONFIG_CHANGE_VOICE = 3  // 变音
        const val CONFIG_BGM = 4          // 背景音乐
        const val CONFIG_VOLUME = 5            // 音量
        const val CONFIG_BG_IMAGE = 6       // 背景图片
        const val CONFIG_THEME = 7          // 主题
    }

    /**
     * One pusher wrapper per view model. Several settings are read through LivePushUtil's statics,
     * which outlive this instance and are reset in onCleared.
     */
    private val livePushUtil: LivePushUtil = LivePushUtil()

    /**
     * The single request body sent by createBroadcasting; the setters below write into it
     * directly.
     */
    private val createForm = LiveCreationForm()

    private val _location = MutableLiveData<Location>()
    val location: LiveData<Location> = _location

    /**
     * One-shot navigation signal, set by startLive and set back to null by createdLiveInfoHandled.
     */
    private val _createdLiveInfo = MutableLiveData<LiveInfo?>()
    val createdLiveInfo: LiveData<LiveInfo?> = _createdLiveInfo

    val liveTypeName: String
        get() = if (isVideoLive) "live_video" else "live_voice"

    private val _labelSelectViewVisible = MutableLiveData<Boolean>()
    val labelSelectViewVisibleData: LiveData<Boolean> = _labelSelectViewVisible

    /**
     * Keeps a plain copy and posts the value, so it can be set from any thread.
     */
    var labelSelectViewVisible: Boolean = false
        set(value) {
            field = value
            _labelSelectViewVisible.postValue(value)
        }

    /**
     * Insertion-ordered and free of duplicates. The same set object is posted on every change, so
     * observers hold a live view of it, not a snapshot.
     */
    val labels = LinkedHashSet<UserTag>()
    private val _labelsData = MutableLiveData<Collection<UserTag>>()
    val labelsData: LiveData<Collection<UserTag>> = _labelsData

    private val _hotLabelsData = MutableLiveData<List<UserTag>>()
    val hotLabelsData: LiveData<List<UserTag>> = _hotLabelsData

    private val _createLoadingVisible = MutableLiveData<Boolean>()
    val createLoadingVisible: LiveData<Boolean> = _createLoadingVisible

    private val _coverUploadProgressVisible = MutableLiveData<Boolean>()
    val coverUploadProgressVisible: LiveData<Boolean> = _coverUploadProgressVisible

    private val _coverUrl = MutableLiveData<String>()
    val coverUrl: LiveData<String> = _coverUrl

    private val _liveType = MutableLiveData<Int>()
    val liveType: LiveData<Int> = _liveType

    private val _bgImageSwitchTipVisible = MutableLiveData<Boolean>()
    val bgImageSwitchTipVisible: LiveData<Boolean> = _bgImageSwitchTipVisible

    /**
     * Type 1 is video and 2 is voice, as switchToVideoLive and switchToAudioLive write them.
     */
    val isVideoLive: Boolean
        get() = createForm.type == 1

    /**
     * Platforms the user toggled on; they are copied into unSharedTypes as a queue when the room
     * is created.
     */
    private val selectedShareTypes = mutableSetOf<String>()
    private val unSharedTypes = LinkedList<String>()
    private val _installedSharePlat = MutableLiveData<Set<String>>()
    val installedSharePlat: LiveData<Set<String>> = _installedSharePlat
    private val shareCallback = ShareAction(this)
    /**
     * Works as a toggle. E.g. setting "qq" adds it and setting "qq" again removes it; while "qq"
     * is selected, setting "qzone" is ignored after the click is logged.
     */
    var shareType: String = ""
        set(value) {
            // QQ and Qzone, WeChat and Moments exclude each other
            val pos = when (value) {
                "qzone" -> "qq"
                "qq" -> "qzone"
                "weixin" -> "moment"
                "moment" -> "weixin"
                else -> null
            }
            // The click is logged before the exclusion check, so rejected taps are tracked too.
            val plat = BiTracker.getPlatformMap()[value] ?: ""
            BiTracker.trackPageClickWithExtra(biPageId, biPos, "live_share_channel", plat)
            if (pos != null && selectedShareTypes.contains(pos)) {
                return
            }
            if (selectedShareTypes.contains(value)) {
                selectedShareTypes.remove(value)
            } else {
                selectedShareTypes.add(value)
            }
            // All five flags are rewritten from the set after each toggle.
            qqShareEnabled.value = selectedShareTypes.contains("qq")
            qzonShareEnabled.value = selectedShareTypes.contains("qzone")
            sinaShareEnabled.value = selectedShareTypes.contains("weibo")
            weixinShareEnabled.value = selectedShareTypes.contains("weixin")
            momentShareEnabled.value = selectedShareTypes.contains("moment")
        }
    var qqShareEnabled = MutableLiveData<Boolean>()
    var qzonShareEnabled = MutableLiveData<Boolean>()
    var sinaShareEnabled = MutableLiveData<Boolean>()
    var weixinShareEnabled = MutableLiveData<Boolean>()
    var momentShareEnabled = MutableLiveData<Boolean>()

    /**
     * Room from the last createLive, kept so a later create reuses it. Title and cover changes set
     * it to null so the edited form is sent again.
     */
    private var liveInfo: LiveInfo? = null
    /**
     * True while the share queue runs; checkShareResult acts only then.
     */
    private var shareStart = false

    var title: String = ""
        set(value) {
            // Stored trimmed, so "  a " becomes "a" in both the field and the form.
            field = value.trim()
            createForm.title = field

            liveInfo = null

            if (field.isNotEmpty()) {
                _titleEmptyTipVisible.value = false
            }

            // Drops a pending sensitive-word check for the old text so its toast does not appear
            // for a title that has already changed.
            titleCheckDisposable?.dispose()
        }

    private val _coverEmptyTipVisible = EventLiveData<Boolean>()
    val coverEmptyTipVisible: LiveData<Boolean> = _coverEmptyTipVisible

    private val _titleEmptyTipVisible = MutableLiveData<Boolean>()
    val titleEmptyTipVisible: LiveData<Boolean> = _titleEmptyTipVisible

    private val _isBackCamera = MutableLiveData<Boolean>()
    val isBackCamera: LiveData<Boolean> = _isBackCamera

    private val _coverUploadRetryDialogVisible = MutableLiveData<Boolean>()
    val coverUploadRetryDialogVisible: LiveData<Boolean> = _coverUploadRetryDialogVisible

    private val _configViewType = MutableLiveData<Int>()
    val configViewType: LiveData<Int> = _configViewType

    var createDisposable: Disposable? = null

    private var hotLabelPage = 1

    /**
     * Assigning a new subscription disposes the previous one; assigning the same object does
     * nothing.
     */
    private var titleCheckDisposable: Disposable? = null
        set(value) {
            if (field == value) {
                return
            }
            field?.dispose()
            field = value
        }

    private var labelCheckDisposable: Disposable? = null
        set(value) {
            if (field == value) {
                return
            }
            field?.dispose()
            field = value
        }

    private val _changeLabelBtnVisible: MutableLiveData<Boolean> = MutableLiveData()
    val changeLabelBtnVisible: LiveData<Boolean> = _changeLabelBtnVisible

    var beautyLevel: Int
        get() = LivePushUtil.getBeautyLevel()
        set(value) {
            livePushUtil.setBeautyLevel(value)
        }

    var whiteningLevel: Int
        get() = LivePushUtil.getWhiteLevel()
        set(value) {
            livePushUtil.setWhiteLevel(value)
        }

    var voiceChangerType: Int
        get() = LivePushUtil.getVoiceChangerType()
        set(value) {
            livePushUtil.setVoiceChangerType(value)
        }

    /**
     * Page 1 gets a leading entry with musicId 0 named "无", which setBackgroundMusic treats as no
     * music; later pages pass through unchanged.
     */
    private val bgmPageLoader = { page: Int, pageSize: Int ->
        liveRepo.getBackgroundMusicList(page, pageSize)
            .map { list ->
                if (page == 1) {
                    list.toMutableList().apply {
                        add(0, BackgroundMusicData(0, "无", ""))
                    }
                } else {
                    list
                }
            }
    }
    val bgmListLoader = PagedListData(loader = bgmPageLoader)
    val bgmListData: LiveData<ListResult<BackgroundMusicData>> = bgmListLoader._listData

    private val _downloadingBGM = MutableLiveData<BackgroundMusicData?>()
    val downloadingBGM: LiveData<BackgroundMusicData?> = _downloadingBGM

    val bgImageVM = BgImageViewModel(context, liveRepo, fileConfig)
    val bgImageListData = bgImageVM.bgImages

    val themeVM = ThemeViewModel(liveRepo)
    val themeList = themeVM.themes

    /**
     * Local path of the last chosen cover, kept so retryCoverUpload can upload it again.
     */
    private var selectedCoverFile = ""

    var bgImage: BgImage? = null
        set(value) {
            field = value
            createForm.bgImage = value?.url
        }

    var themeData: LiveThemeData? = null
        set(value) {
            field = value
            createForm.themeData = value?.data
        }

    var bgmVolume: Float
        get() = LivePushUtil.getBgmVolume()
        set(value) {
            livePushUtil.setBgmVolume(value)
        }

    var bgmPitch: Float
        get() = LivePushUtil.getBgmPitch()
        set(value) {
            livePushUtil.setBgmPitch(value)
        }

    var micVolume: Float
        get() = LivePushUtil.getMicVolume()
        set(value) {
            livePushUtil.setMicVolume(value)
        }

    /**
     * Matches one or more of / \ * ? : " < > | , and the dot; e.g. "a.b" is rejected by
     * formValidate and checkTitle.
     */
    private val illegalRegex = """[\/\\\*\?\:"\<\>|,\.]+""".toRegex()

    /**
     * Leave-dialog message; an empty string means hidden.
     */
    private val _backDialogVisible = MutableLiveData<String>()

    private var checkShareCancelTimer: Disposable? = null

    /**
     * Both branches end in the IP-based city lookup: loadLocation calls it itself, and the catch
     * calls it when loadLocation throws.
     */
    init {
        try {
            loadLocation()
        } catch (t: Throwable) {
            Logger.errorWithThrowable("LiveCreateViewModel", "loadLocation", t)
            getCityNameByIP()
        }
        TIMMessageManager.init(context, currentUser, UserSigFetcher(liveRepo))
        loadHotLabels()
        _liveType.postValue(1)
        _changeLabelBtnVisible.postValue(false)
        loadBGMList()
        loadBgImageList()
        themeVM.loadThemes()
        selectedCoverFile = ""
    }

    /**
     * Pages through recommended tags 12 at a time. A normal call restarts at page 1, while the
     * change button goes on from the stored page, which wraps to 1 after a short page. E.g. page 1
     * returns 12: button shown, next page 2. Page 2 returns 5: button shown, page back to 1. Page
     * 1 returns 7: button hidden.
     */
    @SuppressLint("CheckResult")
    fun loadHotLabels(fromBtn: Boolean = false) {
        if (!fromBtn) {
            hotLabelPage = 1
        } else {
            BiTracker.trackPageClickWithExtra(biPageId, biPos, "change")
        }
        liveRepo.liveApiService.getRecTagList(
            mapOf(
                "page" to hotLabelPage.toString(),
                "pagesize" to "12"
            )
        ).map(UserTagsMapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                _changeLabelBtnVisible.postValue(list.size == 12 && hotLabelPage == 1 || hotLabelPage > 1)
                hotLabelPage += 1
                if (list.size < 12) {
                    hotLabelPage = 1
                }

                // filterIsInstance drops any entry that is not a UserTag.
                _hotLabelsData.value = list.filterIsInstance<UserTag>()
            }, { t -> Logger.errorWithThrowable("LiveCreateViewModel", "loadHotLabels", t) })
    }

    /**
     * The pusher is initialised on every call. The camera preview starts only for video lives and
     * is skipped when the same view, compared by hash code, is already the target.
     */
    fun startPreview(view: TXCloudVideoView) {
        livePushUtil.initPusher(context)
        if (isVideoLive) {
            if (livePushUtil.previewId == view.hashCode()) {
                return
            }
            livePushUtil.startPreview(view)
        }
    }

    fun stopPreview() {
        livePushUtil.stopPreview()
    }

    fun resumeBGM() {
        livePushUtil.pusher?.resumeBGM()
        livePushUtil.resumed = false
    }

    fun pauseBGM() {
        livePushUtil.pusher?.pauseBGM()
        livePushUtil.resumed = true
    }

    /**
     * With no valid user it routes to home and returns false without ever calling back; otherwise
     * the result arrives later through callback.
     */
    private fun loginIM(callback: ImCallback): Boolean {
        Logger.info("LiveCreateViewModel", "loginIM 登录IM")
        if (!currentUser.userProfile.isValid) {
            Logger.info("LiveCreateViewModel", "loginIM 用户未登录")
            AppRouter.startHome()
            return false
        }
        val userId = currentUser.userProfile.userId
        TIMMessageManager.login(userId, callback)
        return true
    }

    /**
     * The non-null cast throws when the system gives no LocationManager; init catches that.
     */
    private fun loadLocation() {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var isLocationEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isLocationEnabled = locationManager.isLocationEnabled
        } else {
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                isLocationEnabled = false
            }
        }
        getCityNameByIP()
    }

    @SuppressLint("CheckResult")
    private fun getCityNameByIP() {
        liveRepo.getCityByIp()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ location -> setupLocation(location) }, { t -> Logger.errorWithThrowable("LiveCreateViewModel", "getCityNameByIP", t) })
    }

    @SuppressLint("CheckResult")
    internal fun getCityName(latitude: Double, longitude: Double) {
        liveRepo.lbsApiService.getGeocoder(
            "$latitude,$longitude",
            "YOUR_LBS_API_KEY"
        ).map(AddressComponentLocationMapper(latitude, longitude))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { location -> setupLocation(location) }
    }

    /**
     * Both lookups write here, so whichever finishes last decides the form's province and city.
     */
    private fun setupLocation(location: Location) {
        _location.postValue(location)
        createForm.province = location.province
        createForm.city = location.city
    }

    fun switchToVideoLive() {
        createForm.type = 1
        _liveType.value = 1
        _bgImageSwitchTipVisible.value = false
        livePushUtil.setPureAudio(false)
    }

    /**
     * The background-image tip shows only the first time: the stored flag goes from 0 to 1 in
     * shared preferences, and the tip hides after 3 seconds.
     */
    fun switchToAudioLive() {
        createForm.type = 2
        _liveType.value = 2
        livePushUtil.setPureAudio(true)
        val visible = bgImageSwitchTipHasShown == 0
        bgImageSwitchTipHasShown = 1
        _bgImageSwitchTipVisible.value = visible
        if (visible) {
            Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    _bgImageSwitchTipVisible.value = false
                }
        }
    }

    /**
     * Blank titles are ignored. A duplicate, by UserTag equality, is not posted, checked or logged
     * again, and only tags with a positive id are tracked.
     */
    fun addLabel(tag: UserTag) {
        if (tag.title.isBlank()) {
            return
        }
        if (labels.add(tag)) {
            _labelsData.postValue(labels)
            checkLabels(tag.title)
            if (tag.id > 0) {
                BiTracker.trackPageClickWithExtra(biPageId, biPos, "live_tag_detail", tag.id.toString())
            }
        }
    }

    fun removeLabel(tag: UserTag) {
        if (labels.remove(tag)) {
            _labelsData.postValue(labels)
        }
    }

    /**
     * Shows the local file at once, then uploads it under a per-user key with a time stamp, e.g.
     * user/42/image/live_cover_<millis>.jpg. On success the key, not a URL, becomes the form's
     * cover and liveInfo is dropped so the next create sends it. On failure the retry dialog
     * opens.
     */
    fun uploadCover(file: String) {
        selectedCoverFile = file
        val userId = currentUser.userProfile.userId
        val coverFileName = "user/$userId/image/live_cover_${System.currentTimeMillis()}.jpg"
        _coverUploadProgressVisible.postValue(true)
        _coverUrl.postValue("file://$file")
        uploadManager.defaultUploader().upload(File(file), coverFileName, object : Uploader.UploadListener {
            override fun onUploadSuccess(key: String, data: Any) {
                createForm.coverImage = key
                liveInfo = null
                _coverUploadProgressVisible.value = false
            }

            override fun onUploadProgress(key: String, data: Any, progress: Float) {}

            override fun onUploadFailed(e: QiniuUploader.UploadException) {
                Logger.errorWithThrowable("LiveCreateViewModel", "uploadCover fialed:$file => $coverFileName", e)
                _coverUploadProgressVisible.value = false
                _coverUploadRetryDialogVisible.value = true
            }
        })
    }

    /**
     * Cancelling clears the preview to an empty url, which the fragment shows as no cover.
     */
    fun cancelCoverUploadRetry() {
        _coverUploadRetryDialogVisible.value = false
        _coverUrl.postValue("")
    }

    /**
     * Runs the whole upload again for the same local file; nothing happens when no file was
     * chosen.
     */
    fun retryCoverUpload() {
        _coverUploadRetryDialogVisible.value = false
        if (selectedCoverFile.isNotBlank()) {
            uploadCover(selectedCoverFile)
        }
    }

    /**
     * Checks cover, title and forbidden characters in that order and stops at the first failure,
     * so with cover and title both missing only the cover tip appears.
     */
    private fun formValidate(): Boolean {
        if (createForm.coverImage.isNullOrBlank()) {
            _coverEmptyTipVisible.postValue(true)
            return false
        }
        if (createForm.title.isNullOrBlank()) {
            _titleEmptyTipVisible.postValue(true)
            return false
        }
        if (createForm.title.orEmpty().contains(illegalRegex)) {
            ToastUtils.show("标题不能含有${illegalRegex.pattern}")
            return false
        }
        return true
    }

    /**
     * Order matters: labels are joined into the form before validation, IM login must succeed
     * before createLive runs, and loading is shown only once a login has started.
     */
    fun create() {
        Logger.info("LiveCreateViewModel", "create 开始创建直播")
        if (!currentUser.userProfile.isValid) {
            Logger.info("LiveCreateViewModel", "create 未登录")
            AppRouter.startHome()
            return
        }
        // A room already handed to the host screen is not reused; dropping liveInfo makes
        // createLive ask the backend for a new one.
        if (_createdLiveInfo.value != null) {
            liveInfo = null
        }
        // E.g. tags "a" and "b" become "a,b".
        createForm.labels = labels.joinToString(separator = ",") { it.title }
        if (!formValidate()) {
            return
        }
        val login = loginIM(object : ImCallback {
            override fun onError(code: Int, msg: String?) {
                ToastUtils.show("创建失败：0")
                Logger.info("LiveCreateViewModel", "登录IM失败 code=$code , msg = $msg")
                _createLoadingVisible.value = false
            }

            override fun onSuccess(vararg args: Any?) {
                Logger.info("LiveCreateViewModel", "登录IM成功")
                createLive()
            }
        })
        // The onError callback and the create chain both lower this flag again.
        if (login) {
            _createLoadingVisible.value = true
        }
    }

    /**
     * 创建直播间
     */
    private fun createLive() {
        Logger.info("LiveCreateViewModel", "createLive 调后端接口创建直播间")
        if (liveInfo?.studioInfo?.liveId.isNullOrBlank().not()
            && liveInfo?.studioInfo?.pushUrl.isNullOrBlank().not()) {
            Logger.info("LiveCreateViewModel", "createLive 直播间已经创建过了")
            startLive()
            return
        }
        val tokenStorage = liveRepo.tokenStorage
        val token = tokenStorage.getToken().accessToken
        createDisposable = liveRepo.liveApiService.createBroadcasting(createForm)
            .map(StudioInfoMapper)
            .flatMap(JoinGroupFunction(liveRepo, token), Int.MAX_VALUE)
            .flatMap(LiveInfoFetcher(liveRepo), Int.MAX_VALUE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // doOnError shows the message to the user; the subscribe error consumer only logs.
                _createLoadingVisible.value = false
                ToastUtils.show(ExceptionUtils.getMessage(it, "创建直播失败"))
            }
            .subscribe({ info ->
                liveInfo = info

                val pushUrl = info.studioInfo?.pushUrl
                // A room without a push url counts as failed. liveInfo stays set, but the
                // cached-room shortcut needs a push url, so the next create calls the backend
                // again.
                if (pushUrl.isNullOrBlank()) {
                    _createLoadingVisible.value = false
                    ToastUtils.show("创建直播失败！")
                    return@subscribe
                }

                onLiveCreated(info)
            }, { t -> Logger.errorWithThrowable("LiveCreateViewModel", "createLive", t) })
    }

    /**
     * While sharing, waits 1 second and then moves the queue on; any ShareAction callback disposes
     * this timer and moves on itself.
     */
    fun checkShareResult() {
        if (!shareStart) return
        checkShareCancelTimer = Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { _ ->
            nextShare()
        }
    }

    fun cancelShareResultCheckTimer() {
        checkShareCancelTimer?.dispose()
    }

    /**
     * With no platform selected the room opens at once; otherwise each selected platform is shared
     * in turn, and startLive runs when the queue is empty.
     */
    private fun onLiveCreated(liveInfo: LiveInfo) {
        Logger.info("LiveCreateViewModel", "onLiveCreated 创建直播间成功，看看要不要分享")
        this.liveInfo = liveInfo
        if (selectedShareTypes.isEmpty()) {
            startLive()
            return
        }
        unSharedTypes.clear()
        unSharedTypes.addAll(selectedShareTypes)
        shareStart = true
        nextShare()
    }

    private fun nextShare() {
        // poll returns null on an empty queue, which is the signal to start.
        val next = unSharedTypes.poll()
        if (next == null) {
            startLive()
        } else {
            share(next)
        }
    }

    private fun share(type: String) {
        val shareModel = ShareUtil.ShareModel()
        // Without studio info nothing is shared. Without a share url this platform is skipped and
        // the queue advances.
        val studio = liveInfo?.studioInfo ?: return
        val shareUrl = studio.shareUrl
        if (shareUrl.isNullOrBlank()) {
            nextShare()
            return
        }
        shareModel.imageUrl = studio.coverImage.toSecureUrl()
        shareModel.title = createForm.title
        shareModel.content = "我正在触映直播，二次元直播，给你全新体验，快来为我打call"
        shareModel.shareUrl = shareUrl
        ShareUtil.share(type, shareModel, shareCallback)
    }

    /**
     * 开始直播
     */
    private fun startLive() {
        Logger.debug("LiveCreateViewModel", "startLive+ 开始直播")
        shareStart = false
        val liveId = liveInfo?.studioInfo?.liveId
        val groupId = liveInfo?.studioInfo?.groupId
        if (liveId == null || groupId == null) {
            _createLoadingVisible.value = false
            Logger.error("LiveCreateViewModel", "startLive:未创建直播")
            ToastUtils.show("未创建直播")
            return
        }
        _createLoadingVisible.value = false
        _createdLiveInfo.value = liveInfo
    }

    /**
     * Clears the navigation signal and the cached room so the same room is not opened twice.
     */
    fun createdLiveInfoHandled() {
        _createdLiveInfo.value = null
        liveInfo = null
    }

    /**
     * Blank titles are skipped, and forbidden characters stop the check before the remote call; a
     * false result from the repository shows the sensitive-content toast.
     */
    fun checkTitle() {
        if (title.isBlank()) return
        if (title.contains(illegalRegex)) {
            ToastUtils.show("标题不能含有/\\*?:\"<>|,.")
            return
        }
        titleCheckDisposable = userRepo.checkTagDisabled(title)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!it) {
                    ToastUtils.show("标题可能含有敏感内容哦，换一个试试")
                }
            }
    }

    /**
     * A newer label check disposes the previous one, so only the last label added can still show
     * its toast.
     */
    fun checkLabels(label: String) {
        labelCheckDisposable = userRepo.checkTagDisabled(label)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!it) {
                    ToastUtils.show("标签可能含有敏感内容哦，换一个试试")
                }
            }
    }

    /**
     * Disposing the chain stops delivery of its result, so no room is published or toasted
     * afterwards.
     */
    fun cancelCreate() {
        Logger.debug("LiveCreateViewModel", "cancelCreate-取消创建")
        createDisposable?.dispose()
        createDisposable = null
    }

    /**
     * LivePushUtil's statics outlive this view model, so they are reset here for the next creation
     * screen.
     */
    public override fun onCleared() {
        cancelCreate()
        livePushUtil.release()
        LivePushUtil.resetPureAudio()
        LivePushUtil.resetFrontCamera()
        LivePushUtil.resetBgmPath()
        LivePushUtil.setBackgroundMusic(null)
        LivePushUtil.resetRetryCount()
        LivePushUtil.resetFilterImage()
        LivePushUtil.resetMicVolume()
        LivePushUtil.resetBgmVolume()
        LivePushUtil.resetBgmPitch()
        LivePushUtil.resetWhiteLevel()
        LivePushUtil.resetRuddyLevel()
        LivePushUtil.resetBeautyLevel()
        super.onCleared()
    }

    /**
     * Works as a toggle: asking for the open panel closes it. E.g. with value 6, showConfigView(6)
     * sets 0, and then showConfigView(7) sets 7.
     */
    fun showConfigView(type: Int) {
        if (_configViewType.value == null || _configViewType.value != type) {
            _configViewType.value = type
        } else {
            _configViewType.value = CONFIG_NONE
        }
    }

    fun setFilter(bitmap: Bitmap?, position: Int) {
        livePushUtil.setFilterImage(bitmap)
        LivePushUtil.setRetryCount(position)
        livePushUtil.resetSpecialRatio()
    }

    /**
     * Ignored while a camera switch is still running.
     */
    fun switchCamera() {
        if (livePushUtil.switchingCamera) {
            return
        }
        livePushUtil.switchCamera()
        _isBackCamera.value = LivePushUtil.isFrontCamera()
        BiTracker.trackPageClickWithExtra(biPageId, biPos, "camera", if (LivePushUtil.isFrontCamera()) "postposition" else "preposition")
    }

    fun switchFlashLight() {
        livePushUtil.toggleFlashLight()
        BiTracker.trackPageClickWithExtra(biPageId, biPos, "flash_lamp", if (livePushUtil.flashOn) "on" else "off")
    }

    @SuppressLint("CheckResult")
    fun loadBGMList() {
        bgmListLoader.refresh()
    }

    /**
     * Fewer than 2 items means at most the "无" entry from page 1, so the list is loaded again.
     */
    fun loadBGMListIfEmpty() {
        if (bgmListLoader.items.size < 2) {
            bgmListLoader.refresh()
        }
    }

    fun loadNextPageBGMList() {
        bgmListLoader.loadMore()
    }

    @SuppressLint("CheckResult")
    fun setBackgroundMusic(bgm: BackgroundMusicData) {
        LivePushUtil.setBackgroundMusic(bgm)
        if (bgm.musicId == 0) {
            _downloadingBGM.postValue(null)
            livePushUtil.setBgmPath(null)
        } else {
            _downloadingBGM.postValue(bgm)
            liveRepo.downloadBgm(bgm)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    ToastUtils.show("背景音乐下载失败")
                    _downloadingBGM.postValue(null)
                }
                .subscribe({ file ->
                    livePushUtil.setBgmPath(file.absolutePath)
                    _downloadingBGM.postValue(null)
                }, { t -> Logger.errorWithThrowable("LiveCreateViewModel", "setBackgroundMusic", t) })
        }
    }

    @SuppressLint("CheckResult")
    fun loadBgImageList() {
        bgImageVM.loadBgImages("")
    }

    /**
     * Probes installed apps off the main thread and publishes their platform keys in insertion
     * order; e.g. the WeChat app enables "weixin" and QQ enables "qq".
     */
    @SuppressLint("CheckResult")
    fun checkInstalledSharePlat() {
        Observable.just(0)
            .map {
                val plats: MutableSet<String> = LinkedHashSet()
                if (AppInstallChecker.isInstalled("weibo")) plats.add("weibo")
                if (AppInstallChecker.isInstalled("WeChat")) plats.add("weixin")
                if (AppInstallChecker.isInstalled("QQ")) plats.add("qq")
                plats
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { plats ->
                _installedSharePlat.value = plats
            }
    }

    fun getBackDialogVisible(): LiveData<String> {
        return _backDialogVisible
    }

    /**
     * @return true 可以直接退出
     */
    fun requestBack(): Boolean {
        if (_configViewType.value != 0) {
            _configViewType.postValue(0)
            return false
        }
        val hasCover = !createForm.coverImage.isNullOrBlank()
        val hasTitle = !createForm.title.isNullOrBlank()
        if (hasTitle || hasCover) {
            val sb = StringBuilder("已设置了")
            if (hasCover) sb.append("封面，")
            if (hasTitle) sb.append("标题，")
            sb.append("真的要离开么")
            _backDialogVisible.value = sb.toString()
        } else {
            return true
        }
        return false
    }

    fun cancelBack() {
        // The empty message hides the dialog; BackConfirmObserver calls this on every dismissal.
        _backDialogVisible.value = ""
    }

    val biPos: String
        get() = if (isVideoLive) "live_video_ready" else "live_voice_ready"

    /**
     * Analytics page id by live type, paired with biPos above.
     */
    val biPageId: String
        get() = if (isVideoLive) "550" else "530"

    /**
     * Success, cancel and failure are all logged the same way.
     */
    private fun onShareResult(type: String?) {
        if (type == null) return
        BiUtil.trackShare("share_003", type, liveTypeName, liveInfo?.studioInfo?.liveId)
    }

    /**
     * Stored in the preferences named after the app package, not the injected ones; 0 means the
     * audio tip has never shown.
     */
    private var bgImageSwitchTipHasShown: Int by SharedIntPreference(
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE),
        "key_live_bg_image_switch_shown",
        0
    )

    private var newUserGuideHasShown: Boolean? by BooleanPreference(
        preferences = preferences,
        name = "live_create_user_guide_has_shown_180",
        defaultValue = false
    )

    /**
     * Null and false both count as not shown, so the guide stays visible until
     * handleNewUserGuideDismiss stores true.
     */
    val newUserGuideVisible: Boolean
        get() = newUserGuideHasShown?.not() ?: true

    fun handleNewUserGuideDismiss() {
        newUserGuideHasShown = true
    }

    /**
     * Every outcome logs, stops the 1-second fallback timer and moves on to the next platform, so
     * a failed share never stops the live from starting.
     */
    class ShareAction(val vm: LiveCreateViewModel) : SharePlatform.ShareListener {

        override fun onShareActionSuccess(type: String?, res: HashMap<String, String>?) {
            vm.onShareResult(type)
            vm.checkShareCancelTimer?.dispose()
            vm.nextShare()
        }

        override fun onShareActionCancel(type: String?) {
            vm.onShareResult(type)
            vm.checkShareCancelTimer?.dispose()
            vm.nextShare()
        }

        override fun onShareActionFail(type: String?, code: Int, e: Throwable?) {
            vm.onShareResult(type)
            vm.checkShareCancelTimer?.dispose()
            vm.nextShare()
        }
    }
}

private const val TAG = "LiveCreateViewModel"
