/*
 * Backs the reading screen for one feed item. setFeed picks the item and loadFeed resets per-feed
 * state, then loadByType dispatches on the feed type to a fetch method. That method copies server
 * fields into the shared FeedData and publishes title, author, media and permissions through
 * LiveData. Fetch results go through onFeedLoaded on success or onLoadFailed on error, and these
 * drive the share guide, the follow and live checks and the judge state from refreshJudge.
 * Progress from the UI enters through updateProgress, and stopReadTimer turns the highest progress
 * and the elapsed time into analytics. Many methods use setValue, so callers must stay on the main
 * thread.
 */
package com.evneren.flash.ui.read.v3

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cn.almenex.common.utils.Logger
import com.bumptech.glide.Glide
import com.fenvezo.player.data.MovieJson
import com.fenvezo.player.data.comic.ComicJSONData
import com.fenvezo.player.drawable.ImageDrawable
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.preloadActionRes
import com.fenvezo.player.util.preloadMovieStyle
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.exception.ApiException
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.config.AppRouter
import com.evneren.flash.config.SharedIntPreference
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.data.repository.ClaimRepo
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.data.repository.UserRelationRepo
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.data.repository.VoteRepository
import com.evneren.flash.model.feed.BgmInfo
import com.evneren.flash.model.feed.ComicInfoData
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.feed.MovieInfoData
import com.evneren.flash.model.feed.PostData
import com.evneren.flash.model.feed.ReleaseContentData
import com.evneren.flash.model.feed.VideoData
import com.evneren.flash.model.feed.getCroppedImageUrl
import com.evneren.flash.ui.read.BgMusicPlayer
import com.evneren.flash.ui.read.viewmodel.VoteViewModel
import com.evneren.flash.utils.ClickThrottle
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.core.utils.ToastUtils
import com.evneren.lib.share.ShareException
import com.evneren.lib.share.SharePlatform
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The Application for AndroidViewModel comes from context.applicationContext, which must be an
 * Application or the cast throws ClassCastException. voteRepo is used only to build
 * voteController.
 */
@SuppressLint("CheckResult")
open class ReadViewModel(
    internal val feedRepo: FeedRepository,
    internal val userRepo: UserRepo,
    internal val currentUser: UserProfileRepository,
    private val context: Context,
    internal val relationshipRepo: UserRelationRepo,
    internal val appPreference: AppPreferencesImpl,
    private val claimRepo: ClaimRepo,
    private val sharedPreferences: SharedPreferences,
    voteRepo: VoteRepository
) : AndroidViewModel(context.applicationContext as Application) {

    /**
     * Set once in init from feedRepo.danmuSpeedLevel; no other method in this class writes it.
     */
    val pageCountLive = MutableLiveData<Int>()

    val titleLive = MutableLiveData<String>()
    val descLive = MutableLiveData<String>()
    val likedLive = MutableLiveData<Boolean>()
    val downloadAllowedLive = MutableLiveData<Boolean>()
    val guideShownLive = MutableLiveData<Boolean>()
    val userLive = MutableLiveData<UserProfile>()
    val sendProgressLive = MutableLiveData<Int>()

    private val _placeholderLive = MutableLiveData<Boolean>()

    val movieJsonLive = MutableLiveData<MovieJson>()
    val comicDataLive = MutableLiveData<ComicJSONData>()
    val videoLive = MutableLiveData<VideoData>()
    val imageListLive = MutableLiveData<List<ImageData>>()
    val releaseContentLive = MutableLiveData<ReleaseContentData>()

    /**
     * Holds the like value of the latest judge info from refreshJudge and is exposed read-only
     * through sourceLayoutVisibleLive.
     */
    private val _sourceLayoutVisLive = MutableLiveData<Int>()
    val sourceLayoutVisibleLive: LiveData<Int> = _sourceLayoutVisLive
    val judgedLive = MutableLiveData<Boolean>()
    val shareTypeLive = MutableLiveData<Int>()
    private val slideGuideLive = MutableLiveData<Boolean>()
    val sourceDescLive = MutableLiveData<String>()
    val coverUrlLive = MutableLiveData<String>()
    /**
     * Built lazily. It is true when the source description is non-empty or copying is allowed.
     * Each source recomputes from its own new value plus the other's current value, so an update
     * to either one keeps the result consistent. Example: sourceDesc "" with allowCopy true gives
     * true.
     */
    val copyAndSourceLayoutVisible: LiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(sourceDescLive) {
                value = !it.isNullOrEmpty() || allowCopyLive.value == true
            }
            addSource(allowCopyLive) {
                value = it || !sourceDescLive.value.isNullOrEmpty()
            }
        }
    }

    /**
     * Pair of a user-facing message and a code. The code is 0 for local data checks, comes from
     * ExceptionUtils.getCodeAndMessage for failed fetches, and is 86666 when the feed is flagged
     * deleted. Any non-null value makes refreshJudge force the unjudged, time-capsule state.
     */
    val errorLive = MutableLiveData<Pair<String, Int>>()

    /**
     * True only for code 86666, which loadFeed posts for deleted feeds, and only when isAuthor()
     * holds at the moment the error value arrives.
     */
    val deleteAllowedLive: LiveData<Boolean> = Transformations.map(errorLive) {
        it.second == 86666 && isAuthor()
    }

    /**
     * Holds the fetch, delay and observer subscriptions, but not timerDisposable or
     * judgeDisposable; it is disposed once in onCleared.
     */
    internal val disposables = CompositeDisposable()
    val feedLive = MutableLiveData<FeedData>()
    val shareGuideLive = MutableLiveData<String>()
    private val copyLayoutLive = MutableLiveData<Boolean>()
    val allowCopyLive = MutableLiveData<Boolean>()
    /**
     * Set to 0 when the user is logged out and to 1 when the author is the current user; otherwise
     * it takes the followed value from relationshipRepo. The follow consumer classes also write 0
     * and 1 here.
     */
    val followLive = MutableLiveData<Int>()
    val liveStatusLive = MutableLiveData<Boolean>()
    val judgeLive = MutableLiveData<Boolean>()
    val bgmTitleLive = MutableLiveData<String>()
    val liveDialogLive = MutableLiveData<Boolean>()
    /**
     * loadFeed asks it to load votes for types 11 to 14, and the user observer in init reloads it
     * on every profile change.
     */
    val voteController = VoteViewModel(voteRepo, context)
    val auditPassedLive = MutableLiveData<Boolean>()

    /**
     * The FeedData that every loader reads and mutates. setFeed may store the repository's cached
     * instance for the same id, so field changes land on that shared object.
     */
    internal var feedData: FeedData? = null

    /**
     * The player callback forwards its value to judgeLive with postValue, so the callback may
     * arrive on any thread.
     */
    val bgmPlayer = BgMusicPlayer { judgeLive.postValue(it) }

    /**
     * Both throttles are built with 1000. checkFollowed consults throttleShare and checkLiveStatus
     * consults throttleFollow.
     */
    private val throttleShare: ClickThrottle = ClickThrottle(1000)
    /**
     * Live room id of the feed author. It is non-empty only while the last checkLiveStatus saw the
     * author online, and onHeadClick uses it to choose between the live room and the user space.
     */
    private var liveId: String = ""
    private val throttleFollow: ClickThrottle = ClickThrottle(1000)
    internal val guideTimerLive = MutableLiveData<Int>()
    /**
     * Every callback reports the share through reportShare, which ignores a null shareType. Only
     * the success callback also closes the live dialog by posting false.
     */
    val shareListener = object : SharePlatform.ShareListener {
        override fun onShareActionCancel(shareType: String?) {
            ToastUtils.show("分享已取消")
            reportShare(shareType)
        }

        override fun onShareActionSuccess(shareType: String?, response: HashMap<String, String>?) {
            reportShare(shareType)
            // A "link" share shows the copied toast instead of the generic success toast.
            if (shareType == "link")
                ToastUtils.show("已复制")
            else
                ToastUtils.show("分享成功")
            liveDialogLive.postValue(false)
        }

        override fun onShareActionFail(
            shareType: String?,
            errorCode: Int,
            t: Throwable?
        ) {
            reportShare(shareType)
            // A ShareException's message is shown as it is; any other failure, null included, gets
            // the generic failure text.
            if (t is ShareException) {
                ToastUtils.show(t.message)
            } else {
                ToastUtils.show("分享失败")
            }
        }
    }
    val collectLive = MutableLiveData<Boolean>()

    /**
     * Set in onFeedLoaded; getDuration and checkSlideGuide measure from it.
     */
    private var enterTime = 0L
    /**
     * The time value last passed to updateProgress, read by checkSlideGuide and getDuration.
     */
    private var lastProgressTime = 0L
    /**
     * Content height as a multiple of the screen height, from setSizeRatio; it stays 0 until a
     * loader measures the content.
     */
    private var screenRatio = 0f
    /**
     * Persisted in sharedPreferences under read_slide_guide_shown with a default of 0;
     * ProgressConsumer writes each progress value here.
     */
    internal var slideGuideShown: Int by SharedIntPreference(sharedPreferences, "read_slide_guide_shown", 0)
    /**
     * Latches true once the share guide has been triggered, so checkSlideGuide tests its
     * thresholds only until then.
     */
    private var shareGuideShown = false
    /**
     * Mirror of allowCopyLive, kept in step by updateAllowCopy; loadFeed copies it into the feed.
     */
    private var allowCopy = false
    /**
     * Set from post data by setBgmInfo. applyBgm plays its bgmUrl, and stopReadTimer reports its
     * actId.
     */
    private var bgmInfo: BgmInfo? = null
    /**
     * Holds "more", "once" or "null" according to whether the fetched image list is non-empty,
     * empty or absent; reportReadDraw skips until it is set.
     */
    private var recPackageId: String? = null
    /**
     * Written only by sendProgress, from getDuration.
     */
    internal var readDuration = 0L
        private set
    /**
     * Set by setSizeRatio at 4000 ms per screen height of content.
     */
    internal var scrollDuration = 0L

    // 来源对象 id
    internal var pendingId: String? = null
    /**
     * False when there is no feed; the loaders set isAllowDownload from the server flags.
     */
    val isDownloadAllowed: Boolean
        get() = feedData?.isAllowDownload == true
    /**
     * Highest progress seen by updateProgress; it never decreases.
     */
    private var maxProgress = 0

    /**
     * The guide timer from startReadTimer, disposed by stopReadTimer.
     */
    private var timerDisposable: Disposable? = null

    // 来源对象类型
    internal var readProgress = 0
        /**
         * Assigned the source object type in loadReleaseContent; PostToFeed writes it into
         * PostData.type before conversion.
         */
        private set

    /**
     * The latest judge-info request. It is replaced on each refreshJudge call, kept outside
     * disposables and disposed separately in onCleared.
     */
    private var judgeDisposable: Disposable? = null
    /**
     * Written by FeedDataConsumer with each FeedData it receives.
     */
    internal var lastFeedData: FeedData? = null
    /**
     * Built by loadCoverImage from displayUrl; it keeps its old value when a load fails.
     */
    var coverDrawable: Drawable? = null
        private set
    /**
     * Set by stopBgm. Once it is true, applyBgm never starts or resumes music, and nothing in this
     * class sets it back to false.
     */
    internal var bgmStopped = false
    /**
     * Public switch that applyBgm also checks before playing.
     */
    var bgmDisabled = false
    /**
     * Start of the current read session in ms, which stopReadTimer subtracts from the current
     * time. This class never assigns it or sets readTimerRunning to true.
     */
    internal var startTime: Long = 0L
    internal var readTimerRunning = false
    /**
     * Set by sendProgress when the user must log in first; the user observer in init retries
     * sendProgress while it stays true.
     */
    internal var flagPaused = false

    /**
     * Subscribes to user profile changes. Each change reloads votes and refreshes the judge and
     * follow state, and the subscription goes into disposables through doOnSubscribe.
     */
    init {
        UserProfileRepository.observeAll(currentUser)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe {
                // flagPaused stays true after sendProgress sent the user to login, so the next
                // profile change resends progress with the default value 1.
                if (flagPaused) {
                    sendProgress()
                }
                voteController.reload()
                refreshJudge()
                checkFollowed()
            }
        pageCountLive.value = feedRepo.danmuSpeedLevel
        // feedData is still null during init, so isDownloadAllowed is false and an empty share
        // guide is always posted here.
        if (!isDownloadAllowed)
            shareGuideLive.postValue("")
        copyLayoutLive.value = false
        // A repository feed update refreshes the judge state only when the emitted feed equals the
        // current one.
        disposables.add(
            feedRepo.feedUpdates
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it == feedData) {
                        refreshJudge()
                    }
                }
        )
        judgedLive.value = false
    }

    /**
     * Returns early when the new feed equals the current one. Otherwise it prefers the
     * repository's cached FeedData with the same id, while loadFeed receives the passed object for
     * its checks and LiveData posts. A null feed only clears feedData and resets no LiveData.
     */
    fun setFeed(feed: FeedData?) {
        if (feedData == feed)
            return
        if (feed != null) {
            feedData = feedRepo.findFeedById(feed.id) ?: feed
            loadFeed(feed)
        } else {
            feedData = null
        }
    }

    val isVideoFeed: Boolean
        get() = feedData?.isVideo ?: false

    /**
     * Keeps the allowCopy field and allowCopyLive in step. postValue lets the loaders call it from
     * inside map operators.
     */
    private fun updateAllowCopy(value: Boolean) {
        allowCopy = value
        allowCopyLive.postValue(value)
    }

    /**
     * Holds when either the feed's authorId or its userInfo userId matches the current user.
     * isOwnFeed, by contrast, checks only one of the two ids.
     */
    fun isAuthor(): Boolean {
        return feedData?.authorId == currentUser.getUserProfile().userId ||
                feedData?.userInfo?.userId == currentUser.getUserProfile().userId
    }

    /**
     * Posts the title image to bgmTitleLive, or an empty string when the info is null.
     */
    private fun setBgmInfo(value: BgmInfo?) {
        bgmInfo = value
        bgmTitleLive.postValue(value?.titleImage ?: "")
    }

    /**
     * Uses the userInfo userId and falls back to authorId only when that id is null. Example:
     * userInfo id u2 with authorId u1 and current user u1 gives false here but true in isAuthor.
     */
    private fun isOwnFeed(): Boolean {
        val userId = feedData?.userInfo?.userId ?: feedData?.authorId
        return currentUser.getUserProfile().userId == userId
    }

    /**
     * Types 4, 9 and 7 always count. Types 13 and 11 count only when isAutoScroll is false, which
     * loadReleaseContent derives from a scrolls key in material.
     */
    fun isLongImageFeed(): Boolean {
        val feed = feedData ?: return false
        return feed.type == 4
                || feed.type == 9
                || feed.type == 7
                || ((feed.type == 13
                        || feed.type == 11) && !feed.isAutoScroll)
    }

    /**
     * A feed with isDeleted == 1 only posts code 86666 and refreshes the judge state; nothing is
     * fetched. Otherwise copying starts disabled, the collect status and header LiveData are
     * posted, and loadByType starts the type-specific fetch. Its setValue on auditPassedLive
     * requires the main thread.
     */
    private fun loadFeed(data: FeedData) {
        if (data.isDeleted == 1) {
            errorLive.postValue(Pair("资源已失效", 86666))
            refreshJudge()
            return
        }

        updateAllowCopy(false)

        // allowCopy was just set to false, so every feed starts with copying off until a loader
        // allows it.
        data.allowCopy = allowCopy
        subscribeCollectStatus(data)

        FeedRepository.validateFeedData(data)
        titleLive.postValue(data.title ?: "")
        descLive.postValue(data.content ?: "")
        likedLive.postValue(data.liked)
        // Download is offered only for feeds that are not long-image feeds; onFeedLoaded posts
        // this again once the fetch has filled in the feed.
        downloadAllowedLive.postValue(!isLongImageFeed())
        loadByType()
        updateCoverUrl()
        checkFollowed()
        checkLiveStatus()
        val dismissLayout = (data.type == 12 || data.type == 11 ||
                data.type == 13 || data.type == 14)
        if (dismissLayout) {
            voteController.loadVote(data.id)
        }
        refreshJudge()
        // An auditStatus of 0 counts as passed; loadReleaseContent posts a fresh value after its
        // fetch.
        auditPassedLive.value = data.auditStatus == 0
    }

    /**
     * Clears the cover URL only when it currently holds a non-empty value, so null or empty values
     * cause no update. It uses setValue and must run on the main thread.
     */
    fun clearCoverIfEmpty() {
        val value = coverUrlLive.value
        if (!value.isNullOrEmpty()) {
            coverUrlLive.value = ""
        }
    }

    /**
     * Deleted feeds get an empty cover. Only video feeds get a URL; for other feeds coverUrlLive
     * is left unchanged.
     */
    fun updateCoverUrl() {
        val feed = feedData ?: return
        if (feed.isDeleted == 1) {
            coverUrlLive.postValue("")
            return
        }
        if (feed.isVideo) {
            // Without a displayUrl, builds a cropped URL at half the screen width with the feed's
            // aspect ratio. Example: a 1080 px screen gives 540, and a 720x1280 feed gives a ratio
            // of 0.5625; height 0 falls back to a ratio of 1.
            if (feed.displayUrl.isNullOrBlank()) {
                val imgWidth = (context.resources.displayMetrics.widthPixels * 0.5f).toInt()
                val ratio = if (feed.height > 0) {
                    feed.width / feed.height.toFloat()
                } else {
                    1F
                }
                coverUrlLive.postValue(feed.getCroppedImageUrl(imgWidth, 0, emptyMap(), ratio))
            } else {
                coverUrlLive.postValue(feed.displayUrl)
            }
        }
    }

    /**
     * Routes type 2 to loadMovieJson, 4 to loadComicJson, 7 to loadImagePostById, 8 to
     * loadVideoData, 9 to loadPostImages and 10 to loadVideoPost. Every other type, 11 to 14
     * included, goes to loadReleaseContent.
     */
    fun loadByType() {
        val feed = feedData ?: return
        when (feed.type) {
            2 -> loadMovieJson()
            4 -> loadComicJson()
            7 -> loadImagePostById()
            8 -> loadVideoData()
            9 -> loadPostImages()
            10 -> loadVideoPost()
            else -> loadReleaseContent()
        }
    }

    /**
     * Shows preloaded detail at once when it has both movieJson and styleInfo, then always fetches
     * fresh data. The map step runs before the main-thread callback: it copies share, author and
     * download fields into the feed and preloads the style and the first scene's action resources.
     */
    private fun loadMovieJson() {
        val feed = feedData ?: return
        (feed.detail as? MovieInfoData)?.let {
            if (it.movieJson != null && it.styleInfo != null) {
                Logger.info(TAG, "loadMovieJson: from preloaded ")
                movieJsonLive.postValue(it.movieJson)
            }
        }
        feedRepo.fetchGameSingle(feed.id)
            .map {
                it.also { movieInfoData ->
                    feed.detail = it
                    feed.shareUrl = movieInfoData.shareUrl
                    feed.userInfo = movieInfoData.userInfo
                    feed.hasShare = movieInfoData.hasShare
                    feed.hasGiveLemon = movieInfoData.hasGiveLemon
                    // allowShareImg 1 enables download, and allowSaveImg 0 requires a share before
                    // download; the other loaders use the same mapping.
                    feed.isAllowDownload = movieInfoData.allowShareImg == 1
                    feed.isNeedShareBeforeDownload = movieInfoData.allowSaveImg == 0
                    feed.lemonCount = movieInfoData.lemonCount

                    // This local startTime shadows the read-session field of the same name, which
                    // stays untouched. Both locals are taken at the same moment, so the log
                    // reports the whole preload time.
                    val startTime = System.currentTimeMillis()
                    val preloadStartTime = System.currentTimeMillis()

                    movieInfoData.styleInfo?.let { styleInfo ->
                        ResourceLoader.preloadMovieStyle(getApplication<Application>(), styleInfo)
                    }

                    // Only the first scene's actions are preloaded. The last argument is true only
                    // for indexes below 10 and only while fewer than 1000 ms have passed since
                    // preloading began. Example: if action 3 starts after 1200 ms, it and every
                    // later action get false.
                    movieInfoData.movieJson?.scenes?.getOrNull(0)?.actions?.forEachIndexed { index, action ->
                        ResourceLoader.preloadActionRes(
                            action, getApplication<Application>(),
                            System.currentTimeMillis() - preloadStartTime < 1000L && index < 10
                        )
                    }
                    Log.i(TAG, "预加载用时：${System.currentTimeMillis() - startTime} ms")
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe({
                titleLive.postValue(it.title)
                likedLive.postValue(it.hasLiked == 1)
                it.userInfo?.let { info -> userLive.postValue(info) }
                // 不覆盖本地内容
                val movieJson = it.movieJson
                if (movieJsonLive.value == null) {
                    movieJsonLive.postValue(movieJson)
                }
                onFeedLoaded()
            }, {
                Logger.warnWithThrowable(TAG, "loadMovieJson", it)
                onLoadFailed(it)
                errorLive.postValue(ExceptionUtils.getCodeAndMessage(it, "获取漫剧失败"))
            })
    }

    /**
     * Follows the same pattern as loadMovieJson. Preloaded comicData is shown with setValue, then
     * the fetch copies fields into the feed, measures the comic and loads the cover bitmap before
     * the main-thread callback.
     */
    private fun loadComicJson() {
        val feed = feedData ?: return
        (feed.detail as? ComicInfoData)?.let {
            if (it.comicData != null) {
                Logger.info(TAG, "loadComicJson: from preloaded ")
                comicDataLive.value = it.comicData
            }
        }
        feedRepo.fetchComic(feed.id)
            .map {
                it.also { comicInfoData ->
                    comicInfoData.comicData?.let { _ ->
                        feed.detail = comicInfoData
                    }
                    feed.userInfo = comicInfoData.userInfo
                    feed.shareUrl = comicInfoData.shareUrl
                    feed.hasShare = comicInfoData.hasShare
                    feed.hasGiveLemon = comicInfoData.hasGiveLemon
                    feed.isAllowDownload = comicInfoData.allowShareImg == 1
                    feed.isNeedShareBeforeDownload = comicInfoData.allowSaveImg == 0
                    // The total height is the sum of block heights and the width is that of the
                    // widest block; setSizeRatio turns these into screenRatio and scrollDuration.
                    var height = 0
                    var width = 0
                    comicInfoData.comicData?.blocks?.forEach {
                        height += it.getHeight()
                        width = Math.max(width, it.getWidth())
                    }
                    setSizeRatio(width, height)
                    // loadCoverImage waits for the bitmap, which holds up this map step until
                    // Glide finishes or fails.
                    loadCoverImage()
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe({
                titleLive.postValue(it.title)
                likedLive.postValue(it.hasLiked == 1)
                if (comicDataLive.value == null) {
                    comicDataLive.postValue(it.comicData!!)
                }
                it.userInfo?.let { info -> userLive.postValue(info) }
                onFeedLoaded()
            }, {
                CrashReport.postCatchedException(it)
                ExceptionUtils.isNetworkException(it)
                onLoadFailed(it)
                errorLive.postValue(ExceptionUtils.getCodeAndMessage(it, "获取漫画失败"))
            })
    }

    /**
     * Loads displayUrl as a bitmap with Glide, skips the memory cache and waits with get(), so the
     * calling thread blocks. An empty URL returns at once, and any exception leaves coverDrawable
     * as it was. The drawable is laid out with FIT_START.
     */
    private fun loadCoverImage() {
        try {
            val url = feedData?.displayUrl.orEmpty()
            if (url.isEmpty()) {
                return
            }
            val bitmap = Glide.with(getApplication<Application>()).asBitmap().load(url)
                .skipMemoryCache(true).submit().get()
            coverDrawable = ImageDrawable().also {
                it.bitmap = bitmap
                it.setScaleType(ImageView.ScaleType.FIT_START)
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Shows a cover-only VideoData built from the feed's own videoUrl at once, then fetches the
     * post. The fetched video replaces that value every time, unlike in loadVideoData. A missing
     * feed or id posts code 0 instead.
     */
    private fun loadVideoPost() {
        val feed = feedData
        val postId = feed?.id
        if (feed == null || postId.isNullOrEmpty()) {
            errorLive.postValue(Pair("数据异常", 0))
            return
        }
        val videoUrl = feed.videoUrl
        if (!videoUrl.isNullOrBlank()) {
            // 初始值只显示cover
            videoLive.value = VideoData(
                feed.image ?: "",
                feed.height,
                feed.width,
                videoUrl,
                0
            )
        }
        feedRepo.fetchByType(postId, feed.type)
            .map {
                applyPostData(it)
                val video = it.video
                // A video URL without a parsable path becomes ApiException(-1), and RxJava routes
                // it to the error callback. loadVideoData applies the same check.
                if (!isValidVideoUrl(video?.videoUrl)) {
                    throw ApiException(-1, "数据异常")
                }
                video
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe({
                onFeedLoaded()
                videoLive.postValue(it)
            }, {
                onLoadFailed(it)
                errorLive.postValue(ExceptionUtils.getCodeAndMessage(it, "加载失败"))
            })
    }

    /**
     * Fetches by id and type, applies the post fields, then sums the image heights and takes the
     * widest image for setSizeRatio. A null imageList makes the !! throw inside map, which reaches
     * the error callback. Example: images of 1080x1920 and 720x1000 give height 2920 and width
     * 1080.
     */
    private fun loadPostImages() {
        val feed = feedData ?: return
        val postId = feed.id
        if (postId.isNullOrEmpty()) {
            errorLive.postValue(Pair("数据异常", 0))
            return
        }
        feedRepo.fetchByType(postId, feed.type).map {
            applyPostData(it)
            it.imageList!!
        }.map { list ->
            var height = 0
            var width = 0
            list.forEach {
                height += it.maxHeight
                width = Math.max(it.maxWidth, width)
            }
            setSizeRatio(width, height)
            list
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe({
                onFeedLoaded()
                imageListLive.postValue(it)
            }, {
                onLoadFailed(it)
                errorLive.postValue(ExceptionUtils.getCodeAndMessage(it, "加载失败"))
            })
    }

    /**
     * Takes the same steps as loadPostImages but fetches through fetchPost by id only, without the
     * feed type. A null feed yields a null id and posts code 0.
     */
    @SuppressLint("CheckResult")
    private fun loadImagePostById() {
        val feed = feedData
        val postId = feed?.id
        if (postId.isNullOrEmpty()) {
            errorLive.postValue(Pair("数据异常", 0))
            return
        }
        feedRepo.fetchPost(postId).map {
            applyPostData(it)
            it.imageList!!
        }.map { list ->
            var height = 0
            var width = 0
            list.forEach {
                height += it.maxHeight
                width = Math.max(it.maxWidth, width)
            }
            setSizeRatio(width, height)
            list
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe({
                onFeedLoaded()
                imageListLive.postValue(it)
            }, {
                onLoadFailed(it)
                errorLive.postValue(ExceptionUtils.getCodeAndMessage(it, "加载失败"))
            })
    }

    /**
     * Works like loadVideoPost, but the fetched video is posted only while videoLive is still
     * empty. A cover-only value built from a non-blank feed videoUrl therefore stays in place.
     */
    private fun loadVideoData() {
        val feed = feedData ?: return
        val postId = feed.id
        if (postId.isNullOrEmpty()) {
            errorLive.postValue(Pair("数据异常", 0))
            return
        }
        val videoUrl = feed.videoUrl
        if (!videoUrl.isNullOrBlank()) {
            // 初始值只显示cover
            videoLive.value = VideoData(
                feed.image ?: "",
                feed.height,
                feed.width,
                videoUrl,
                0
            )
        }
        feedRepo.fetchByType(postId, feed.type)
            .map {
                applyPostData(it)
                val video = it.video
                if (!isValidVideoUrl(video?.videoUrl)) {
                    throw ApiException(-1, "数据异常")
                }
                video
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe({
                onFeedLoaded()
                // 不覆盖原始数据
                if (videoLive.value == null) {
                    videoLive.postValue(it)
                }
            }, {
                onLoadFailed(it)
                Log.e(TAG, "loadVideoData", it)
                errorLive.postValue(ExceptionUtils.getCodeAndMessage(it, "加载失败"))
            })
    }

    /**
     * Handles every type that loadByType does not route elsewhere. A valid preloaded
     * ReleaseContentData is shown immediately. The fetch then rejects type 12 without a usable
     * video URL, copies permissions, source and audit fields into the feed, and sets readProgress
     * and pendingId from the source object. Errors are handled in doOnError; the empty error
     * callback only keeps them from reaching RxJava's global handler.
     */
    private fun loadReleaseContent() {
        val feed = feedData
        val postId = feed?.id
        if (feed == null || postId.isNullOrEmpty()) {
            errorLive.postValue(Pair("数据异常", 0))
            return
        }
        (feed.detail as? ReleaseContentData)?.let {
            if (it.isValid()) {
                releaseContentLive.value = it
            }
        }
        feedRepo.fetchReleaseContent(postId, feed.type)
            .map {
                val type = it.type
                if (type == 12) {
                    val videoUrl = it.videoListObj?.videoUrl
                    if (!isValidVideoUrl(videoUrl)) {
                        throw ApiException(-1, "数据异常")
                    }
                }
                feed.detail = it
                titleLive.postValue(it.title)
                descLive.postValue(it.desc.orEmpty())
                likedLive.postValue(it.hasLike == 1)
                it.userInfo?.let { info -> userLive.postValue(info) }
                // sourceDesc is shown only with a non-zero sourceObjType, and it feeds
                // copyAndSourceLayoutVisible.
                if (it.sourceDesc != null && it.sourceObjType != 0) {
                    sourceDescLive.postValue(it.sourceDesc)
                }
                feed.shareUrl = it.shareUrl
                // Copying needs isEmojiMatchVideo == 1 and content that belongs to another user.
                val copyAllowed = it.isEmojiMatchVideo == 1 &&
                        it.userInfo?.userId != currentUser.getUserProfile().userId
                feed.allowCopy = copyAllowed
                updateAllowCopy(copyAllowed)
                feed.sourceObjId = it.sourceObjId
                feed.sourceObjType = it.sourceObjType
                feed.hasShare = it.hasShare
                feed.hasGiveLemon = it.hasGiveLemon
                // Either flag enables download. Sharing before download is required only when both
                // allowSaveImg and allowDownload are 0. Example: allowShareImg 0 with
                // allowDownload 1 allows download and requires no share.
                feed.isAllowDownload = it.allowShareImg == 1 || it.allowDownload == 1
                feed.isNeedShareBeforeDownload = it.allowSaveImg == 0 && it.allowDownload == 0
                loadCoverImage()
                feed.videoUrl = it.videoListObj?.videoUrl
                // Auto-scroll is set when material has a scrolls key; isLongImageFeed depends on
                // it for types 11 and 13.
                feed.isAutoScroll = (it.material?.has("scrolls") == true)
                feed.userInfo = it.userInfo
                feed.auditStatus = it.auditStatus
                auditPassedLive.postValue(it.auditStatus == 0)
                readProgress = it.sourceObjType
                pendingId = it.sourceObjId
                it
            }
            .map {
                // Both the image list and the comic blocks add to the measured height, and the
                // width is the widest item of either.
                var height = 0
                var width = 0
                it.imgListObj?.forEach {
                    height += it.maxHeight
                    width = Math.max(it.maxWidth, width)
                }
                it.comicData?.blocks?.forEach {
                    height += it.getHeight()
                    width = Math.max(it.getWidth(), width)
                }
                setSizeRatio(width, height)
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .doOnError {
                Log.e(TAG, "loadReleaseContent", it)
                onLoadFailed(it)
                errorLive.postValue(ExceptionUtils.getCodeAndMessage(it, "加载失败"))
            }
            .subscribe({
                onFeedLoaded()
                // Preloaded content set earlier is not replaced. recPackageId is then computed for
                // reportReadDraw, which reports only while the read timer runs.
                if (releaseContentLive.value == null) {
                    releaseContentLive.postValue(it)
                }
                val imgList = it.imgListObj
                recPackageId = if (imgList != null) {
                    if (imgList.isNotEmpty()) "more" else "once"
                } else {
                    "null"
                }
                reportReadDraw()
            }, {})
    }

    /**
     * Passing false always pauses. Passing true does nothing after stopBgm or when bgmDisabled is
     * set. It starts bgmUrl only when the player has no current path and the URL is non-blank;
     * otherwise it resumes whatever is loaded.
     */
    internal fun applyBgm(shouldPlay: Boolean){
        if (!shouldPlay) {
            bgmPlayer.pause()
            return
        }
        if (bgmStopped || bgmDisabled) {
            return
        }
        val bgmUrl = bgmInfo?.bgmUrl
        if (!bgmUrl.isNullOrBlank() && bgmPlayer.currentPath.isNullOrEmpty()) {
            bgmPlayer.playDefault(bgmUrl)
        } else {
            bgmPlayer.resume()
        }
    }

    /**
     * Returns unless bgmInfo has a non-blank bgmUrl, then tries to play through applyBgm.
     */
    internal fun playBgmIfReady() {
        bgmInfo?.bgmUrl?.takeIf { it.isNotBlank() } ?: return
        applyBgm(true)
    }

    /**
     * Stops music for the rest of this view model's life: bgmStopped is never cleared here, so
     * later applyBgm(true) calls return early.
     */
    fun stopBgm() {
        bgmStopped = true
        applyBgm(false)
    }

    /**
     * Posts true only once; repeated calls leave guideShownLive untouched. It uses setValue, so it
     * must run on the main thread.
     */
    fun markGuideShown() {
        if (guideShownLive.value == true) return
        guideShownLive.value = true
    }

    /**
     * Runs on the main thread after a successful fetch. It disables copying for the user's own
     * content, restarts enterTime and posts the download guide when allowed. It also schedules a
     * share-guide check for short long-image feeds and rechecks the follow, live and judge state.
     */
    private fun onFeedLoaded() {

        /**
         * 当前是自己的发布，不允许复制整页内容
         */
        if (feedData?.userInfo?.userId == currentUser.getUserProfile().userId) {
            updateAllowCopy(false)
        }

        enterTime = System.currentTimeMillis()

        markGuideShown()

        if (isDownloadAllowed) {
            shareGuideLive.postValue("download")
        }

        // For long-image content at most one screen tall, the share guide is forced after 3
        // seconds. The delayed subscription is held in disposables, so onCleared cancels it.
        if (isLongImageFeed() && screenRatio <= 1.0f) {
            Single.just(0)
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe(Consumer {
                    shareGuideShown = true
                    checkShareType()
                })
        }

        checkFollowed()
        checkLiveStatus()
        refreshJudge()
        downloadAllowedLive.postValue(!isLongImageFeed())
    }

    /**
     * Turns off copy and download on the feed and switches the share type to the time capsule.
     * With no feed, only the log line runs.
     */
    private fun onLoadFailed(throwable: Throwable) {
        Logger.infoWithThrowable(TAG, "onLoadFailed", throwable)
        val feed = this.feedData
        feed ?: return
        feed.allowCopy = false
        feed.isAllowDownload = false
        shareTypeLive.postValue(SHARE_TYPE_TIME_CAPSULE)
    }

    /**
     * screenRatio is the content height scaled to the screen width, divided by the screen height;
     * scrollDuration allows 4000 ms per screen. Example: a 1080x2400 screen with content 1080 wide
     * and 4800 tall gives 4800 * 1.0 / 2400 = 2.0, so 8000 ms.
     */
    private fun setSizeRatio(width: Int, height: Int) {
        val screenWidth = context.resources.displayMetrics.widthPixels
        this.screenRatio = height * (screenWidth * 1.0f / width) / context.resources.displayMetrics.heightPixels
        scrollDuration = (this.screenRatio * 4000f).toLong()
    }

    /**
     * Sets liveDialogLive to false with setValue; the share success callback posts the same value.
     */
    fun hideDownloadGuide() {
        liveDialogLive.value = false
    }

    /**
     * Copies a fetched PostData into the current feed and the header LiveData. It runs inside the
     * loaders' map operators, so LiveData writes use postValue. An m3u8 video turns copying off,
     * and the bgm info is replaced and played if the read timer is running. The recPackageId
     * update and its read report are posted to the main looper.
     */
    private fun applyPostData(postData: PostData) {
        val feed = feedData
        feed?.detail = postData
        titleLive.postValue(postData.title)
        likedLive.postValue(postData.liked == 1)
        postData.userInfo?.let { userLive.postValue(it) }
        feed?.userInfo = postData.userInfo
        feed?.shareUrl = postData.shareUrl
        feed?.hasShare = postData.hasShare
        feed?.hasGiveLemon = postData.hasGiveLemon
        feed?.isAllowDownload = postData.allowShareImg == 1
        feed?.isNeedShareBeforeDownload = postData.allowSaveImg == 0
        val videoUrl = postData.video?.videoUrl
        feed?.videoUrl = videoUrl
        // Blocks until the cover bitmap has loaded or failed; see loadCoverImage.
        loadCoverImage()
        if (videoUrl?.contains("m3u8") == true) {
            // m3u8格式视频不允许复制
            updateAllowCopy(false)
        }
        setBgmInfo(postData.bgmInfo)
        if (readTimerRunning) {
            applyBgm(shouldPlay = true)
        }
        // Sets recPackageId to "more" for a non-empty list, "once" for an empty one and "null"
        // when the list is absent. reportReadDraw then fires only while the timer runs.
        Handler(Looper.getMainLooper()).post {
            val imageList = postData.imageList
            recPackageId = if (imageList != null) {
                if (imageList.isNotEmpty()) "more" else "once"
            } else {
                "null"
            }
            reportReadDraw()
        }
    }

    /**
     * 地址需能解析出非空路径
     */
    fun isValidVideoUrl(url: String?): Boolean {
        if (!url.isNullOrEmpty()) {
            val uri = Uri.parse(url)
            if (uri != null && !uri.path.isNullOrBlank()) {
                return true
            }
        }
        return false
    }

    /**
     * A logged-out user gets 0, and with no feed or no author id nothing changes. When the author
     * is the current user it posts 1 without a request. Otherwise, unless throttleShare reports a
     * recent interval, it asks relationshipRepo and posts followed on the main thread; errors are
     * only logged.
     */
    fun checkFollowed() {
        Logger.debug(TAG, "checkFollowed+")
        if (!userRepo.isLoggedIn()) {
            followLive.value = 0
            return
        }
        val feed = feedData ?: return
        feed.userInfo?.userId?.let { userIdTarget ->
            if (userIdTarget == currentUser.getUserProfile().userId) {
                followLive.value = 1
                return
            }

            if (throttleShare.isWithinInterval()) return

            val disposable = relationshipRepo.getRelationship(userIdTarget)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    Logger.warnWithThrowable(TAG, "checkFollowed", it)
                }
                .subscribe({
                    Logger.debug(TAG, "checkFollowed:${it.followed}")
                    followLive.value = it.followed
                }, {})
            disposables.add(disposable)
            Logger.debug(TAG, "checkFollowed-")
        }
    }

    /**
     * Skips while throttleFollow is within its interval. An author missing from the status map, an
     * offline author or an error gives false, and liveId keeps the live id only while the author
     * is online.
     */
    fun checkLiveStatus() {
        val feed = feedData ?: return
        feed.userInfo?.userId?.let { userIdTarget ->
            if (throttleFollow.isWithinInterval()) return
            val disposable =
                userRepo.getUserLiveStatus(userIdTarget)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError {
                        liveStatusLive.value = false
                    }
                    .subscribe({ statuses ->
                        val userLiveStatus = statuses[userIdTarget]
                        if (userLiveStatus != null) {
                            val userLiveStatusOnline = userLiveStatus.isOnline == 1
                            liveStatusLive.value = userLiveStatusOnline
                            liveId = (if (userLiveStatusOnline) userLiveStatus.liveId else null) ?: ""
                        } else {
                            liveStatusLive.value = false
                            liveId = ""
                        }
                    }, {})
            disposables.add(disposable)
        }
    }

    /**
     * checkLiveStatus is asynchronous, so the choice below uses liveId from an earlier check. It
     * opens the live room when liveId is set and the author's space otherwise. With no author id
     * it returns without tracking; after navigating, the click is tracked.
     */
    fun onHeadClick() {
        checkLiveStatus()
        val feed = feedData
        val userIdTarget = feed?.userInfo?.userId
        if (liveId.isNotBlank()) {
            AppRouter.openLiveGuest(context, liveId)
        } else if (userIdTarget != null) {
            AppRouter.openUserSpace(context, userIdTarget)
        } else {
            return
        }
        val mData = feedData ?: return
        BiRules.trackEvent(
            "click,draw,user_headportrait,201",
            AbTestRepository.getRecAbTestParams(), userIdTarget ?: "",
            mData.id, mData.type.toString(), mData.recPackageId.toString()
        )
    }

    /**
     * After 5 seconds, posts 0 to guideTimerLive on the main thread. Only the latest subscription
     * is held in timerDisposable, and that is the one stopReadTimer disposes.
     */
    fun startReadTimer() {
        timerDisposable = Single.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                guideTimerLive.postValue(0)
            }.subscribe()
    }

    /**
     * 上报分享
     */
    private fun reportShare(shareType: String?) {
        // Null share types are not reported. The event carries the channel, the feed type and id,
        // recPackageId and typeFlag.
        if (shareType == null) {
            return
        }
        val feed = feedData ?: return
        BiUtil.trackShare(
            "share_002", shareType, feed.type.toString(),
            feed.id, arrayOf<Any>(feed.recPackageId.toString(), feed.typeFlag)
        )
    }

    /**
     * Only types 2, 4, 8 and 7 query the claim status, and collectLive becomes true only when the
     * result is 1. Other types leave collectLive unchanged.
     */
    private fun subscribeCollectStatus(feedData: FeedData) {
        if (feedData.type == 2 || feedData.type == 4 || feedData.type == 8 || feedData.type == 7) {
            claimRepo.getWorkClaimStatus(feedData.id, feedData.type)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe({
                    collectLive.value = it == 1
                }, {
                    Logger.warnWithThrowable(TAG, "subscribeCollectStatus", it)
                })
        }
    }

    /**
     * Always cancels the guide timer and resets guideTimerLive to 0, but reports only while a read
     * session is running, and then ends it. The duration is in whole seconds since startTime: a
     * start at 10000 ms and a stop at 25500 ms give 15. reportReadProgress runs only when some
     * progress was recorded.
     */
    fun stopReadTimer() {
        timerDisposable?.dispose()
        guideTimerLive.postValue(0)
        if (!readTimerRunning) {
            return
        }
        readTimerRunning = false
        val originalFeed = feedData ?: return
        // This local shadows the readDuration property, which this method does not change.
        val readDuration = (System.currentTimeMillis() - startTime) / 1000
        BiRules.runAsync {
            BiTracker.trackFeedEvent(
                "read",
                originalFeed,
                maxProgress,
                readDuration.toInt(),
                bgmInfo?.actId ?: "",
                "201"
            )
        }
        val sourceType = recPackageId ?: "null"
        BiRules.trackEvent("read,draw,end,201", AbTestRepository.getRecAbTestParams(),
            readDuration.toString(), maxProgress.toString(),
            originalFeed.id, originalFeed.type.toString(), originalFeed.recPackageId ?: "null", sourceType
        )
        if (maxProgress > 0) {
            feedRepo.reportReadProgress(
                originalFeed.type,
                originalFeed.id, maxProgress, readDuration
            )
        }
    }

    /**
     * 上报阅读
     */
    fun reportReadDraw() {
        // Reports only when there is a feed, recPackageId has been computed and the read timer is
        // running; if any of these is missing, it returns silently.
        val feed = feedData ?: return
        val sourceType = recPackageId ?: return
        if (!readTimerRunning) {
            return
        }
        BiRules.trackEvent("read,draw,,201", AbTestRepository.getRecAbTestParams(),
            feed.id, feed.type.toString(), feed.recPackageId ?: "null", sourceType
        )
    }

    /**
     * maxProgress only grows, while the feed's readProgress and lastProgressTime take the latest
     * values. Example: calls with 40 and then 20 leave maxProgress at 40 and the feed progress at
     * 20.
     */
    fun updateProgress(progress: Int, time: Long) {
        if (progress > maxProgress) {
            maxProgress = progress
        }
        lastProgressTime = time
        feedData?.readProgress = progress
        checkSlideGuide()
    }

    /**
     * Runs until shareGuideShown latches. Long-image content taller than one screen, and any feed
     * that is not a long-image feed, need progress above 35. Shorter long-image content needs more
     * than 3000 between lastProgressTime and enterTime. Example: progress 36 on a feed that is not
     * a long-image feed triggers checkShareType.
     */
    private fun checkSlideGuide() {
        if (!shareGuideShown) {
            shareGuideShown = if (isLongImageFeed()) {
                if (screenRatio > 1) {
                    maxProgress > 35
                } else {
                    lastProgressTime - enterTime > 3000L
                }
            } else {
                maxProgress > 35
            }
            if (shareGuideShown) {
                checkShareType()
            }
        }
    }

    /**
     * Stores getDuration in readDuration and sets flagPaused. A logged-out user is sent to login
     * with the flag left set, so the init observer retries later. A logged-in user gets the
     * progress posted and the flag cleared.
     */
    fun sendProgress(progress: Int = 1) {
        readDuration = getDuration().also {
            // 设置暂停状态
            flagPaused = true
        }
        if (!userRepo.isLoggedIn()) {
            AppRouter.openLogin()
        } else {
            sendProgressLive.postValue(progress)
            flagPaused = false
        }
    }

    /**
     * Returns lastProgressTime as it was passed when positive, else the time since enterTime, else
     * 0 before any load.
     */
    private fun getDuration(): Long {
        return when {
            lastProgressTime > 0 -> lastProgressTime
            enterTime > 0 -> System.currentTimeMillis() - enterTime
            else -> 0
        }
    }

    /**
     * Download-allowed feeds always get the download guide. Otherwise a guide is posted only when
     * hasShare is 0: thirdType 2 picks qzone, 3 picks weibo, and 1 or any other value picks
     * moment.
     */
    private fun checkShareType() {
        val feed = feedData ?: return
        if (isDownloadAllowed) {
            shareGuideLive.postValue("download")
            return
        }
        val needCheckData = feed.hasShare == 0
        if (!needCheckData) return

        val thirdType = currentUser.getUserProfile().thirdType
        var shareType = "moment"

        when (thirdType) {
            1 -> {
                shareType = "moment"
            }
            2 -> {
                shareType = "qzone"
            }
            3 -> {
                shareType = "weibo"
            }
        }

        Logger.info(TAG, "checkShareType:$shareType")
        shareGuideLive.postValue(shareType)
    }

    /**
     * Sets the judge and share-type state from local data first. Any error value forces the
     * unjudged, time-capsule state, and a logged-out user returns early as unjudged. For another
     * user's feed, isJudged -2 leaves the state as it is, -1 means unjudged, and any other value
     * means judged; own feeds count as judged. Judge info is then fetched, and the previous
     * request is disposed first, so only the newest response applies.
     */
    fun refreshJudge() {
        val feed = feedData ?: return
        if (errorLive.value != null) {
            judgedLive.value = false
            shareTypeLive.value = SHARE_TYPE_TIME_CAPSULE
            return
        }
        if (!userRepo.isLoggedIn()) {
            judgedLive.value = false
            updateJudgeState()
            return
        } else if (!isOwnFeed()) {
            when (feed.isJudged) {
                /**
                 * 未初始化评价信息
                 */
                -2 -> {
                }
                /**
                 * 未评价过
                 */
                -1 -> {
                    updateJudgeState()
                    judgedLive.value = false
                }
                else -> {
                    judgedLive.value = true
                    shareTypeLive.value = SHARE_TYPE_TIME_CAPSULE
                }
            }
        } else {
            judgedLive.value = true
            shareTypeLive.value = SHARE_TYPE_TIME_CAPSULE
        }
        judgeDisposable?.dispose()
        judgeDisposable = feedRepo.getJudgeInfo(feed.id, feed.type)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { info ->
                if (errorLive.value != null) {
                    // An error that arrived after the request started still overrides the
                    // response.
                    judgedLive.value = false
                    shareTypeLive.value = SHARE_TYPE_TIME_CAPSULE
                    return@doOnNext
                }
                // The fetched value is stored on the feed, so the next local pass starts from it.
                feed.isJudged = info.info
                if (info.isJudged()) {
                    shareTypeLive.value = SHARE_TYPE_TIME_CAPSULE
                } else {
                    updateJudgeState()
                }
                // Own feeds count as judged whatever the server returns.
                judgedLive.value = info.isJudged() || isOwnFeed()
                _sourceLayoutVisLive.value = info.like
            }
            .doOnError {
                judgedLive.value = false
                shareTypeLive.value = SHARE_TYPE_TIME_CAPSULE
            }
            .subscribe({}, {})
    }

    /**
     * Own feeds use the time-capsule share type, and all other feeds use give.
     */
    private fun updateJudgeState() {
        if (isOwnFeed()) {
            shareTypeLive.value = SHARE_TYPE_TIME_CAPSULE
        } else {
            shareTypeLive.value = SHARE_TYPE_GIVE
        }
    }

    /**
     * Clears the bgm info, releases the player and calls stopReadTimer, so a running session is
     * reported before subscriptions are disposed. judgeDisposable is disposed separately because
     * it is not held in disposables.
     */
    override fun onCleared() {
        setBgmInfo(null)
        bgmPlayer.release()
        // 保证页面退出时计时器销毁
        stopReadTimer()
        super.onCleared()
        disposables.dispose()
        judgeDisposable?.dispose()
    }

    companion object {

        /**
         * Static for Java callers; returns the same AbTestRepository params that the tracking
         * calls here use.
         */
        @JvmStatic
        fun getReportParams(): Map<String, String> {
            return AbTestRepository.getRecAbTestParams()
        }

        /**
         * Values posted to shareTypeLive: 1 after judging and for own or failed feeds, 2 for
         * another user's unjudged feed.
         */
        const val SHARE_TYPE_TIME_CAPSULE = 1
        const val SHARE_TYPE_GIVE = 2

        private const val TAG = "ReadViewModel"
    }
}
