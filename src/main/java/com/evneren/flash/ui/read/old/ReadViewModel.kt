/*
 * Drives a reading screen for one feed item. setFeed stores the item, preferring the repository's
 * cached instance, and bindFeed pushes its basic fields into LiveData before dispatchFeedType
 * picks a loader by the numeric feed type. Each loader first publishes any preloaded detail, then
 * fetches the full detail with RxJava and copies share, lemon and author fields back onto
 * currentFeed. It also measures content height to estimate scroll time and finishes in
 * onFeedLoaded on the main thread, which starts read-completion timers, follow and live-status
 * checks and an analytics event. Like and time reports that need a login set pending flags, and
 * the profile stream subscribed in init replays them.
 */
package com.evneren.flash.ui.read.old

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import com.bumptech.glide.Glide
import com.fenvezo.player.data.MovieJson
import com.fenvezo.player.data.comic.ComicJSONData
import com.fenvezo.player.drawable.ImageDrawable
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.preloadActionRes
import com.fenvezo.player.util.preloadMovieStyle
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.data.repository.UserRelationRepo
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.feed.ComicInfoData
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.feed.MovieInfoData
import com.evneren.flash.model.feed.PostData
import com.evneren.flash.model.feed.ReleaseContentData
import com.evneren.flash.model.feed.VideoData
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.lib.core.utils.ToastUtils
import com.tencent.bugly.crashreport.CrashReport
import cn.almenex.common.utils.Logger
import java.util.concurrent.TimeUnit

/**
 * Several subscribe calls below discard their returned Disposable, so the unused-result lint check
 * is suppressed for the whole class.
 */
@SuppressLint("CheckResult")
class ReadViewModel(
    val feedRepo: FeedRepository,
    val userRepo: UserRepo,
    private val currentUser: UserProfileRepository,
    private val context: Context,
    val relationshipRepo: UserRelationRepo
) : AndroidViewModel(context.applicationContext as Application) {

    /**
     * Collects subscriptions registered through doOnSubscribe; they are disposed in onCleared,
     * after the final read report is sent.
     */
    private val disposables = CompositeDisposable()
    val danmuSpeedLive = MutableLiveData<Int>()
    val titleLive = MutableLiveData<String>()
    val contentLive = MutableLiveData<String>()
    val likedLive = MutableLiveData<Boolean>()
    val lemonLive = MutableLiveData<Boolean>()
    val actionEnabledLive = MutableLiveData<Boolean>()
    val bottomVisibleLive = MutableLiveData<Boolean>()
    val userLive = MutableLiveData<UserProfile>()
    val exposureLive = MutableLiveData<Boolean>()
    val likingLive = MutableLiveData<Boolean>()
    val movieJsonLive = MutableLiveData<MovieJson>()
    val comicJsonLive = MutableLiveData<ComicJSONData>()
    val videoLive = MutableLiveData<VideoData>()
    val imageListLive = MutableLiveData<List<ImageData>>()
    val releaseLive = MutableLiveData<ReleaseContentData>()
    val sourceDescLive = MutableLiveData<String>()
    val displayUrlLive = MutableLiveData<String>()
    /**
     * Holds the code and message from ExceptionUtils.getCodeAndMessage; the loaders' missing-id
     * checks post code 0 directly.
     */
    val errorLive = MutableLiveData<Pair<String, Int>>()
    val tipLive = MutableLiveData<Boolean>()
    val feedLive = MutableLiveData<FeedData>()
    val shareTypeLive = MutableLiveData<String>()
    /**
     * Set true for types up to 10 in dispatchFeedType, then overridden by allowCopy in
     * loadReleaseContent and set false for m3u8 video in applyPostData; its current value is what
     * readCompleteLive receives.
     */
    private var visibleLive = MutableLiveData<Boolean>()
    var visibleLiveData: LiveData<Boolean> = visibleLive
    var readCompleteLive = MutableLiveData<Boolean>()
    /**
     * Receives 1 for the viewer's own feed or after a follow succeeds, 0 after a follow fails, and
     * otherwise the fetched followed value.
     */
    val followStateLive = MutableLiveData<Int>()
    val liveStatusLive = MutableLiveData<Boolean>()

    /**
     * The item being read; the loaders mutate this object in place with fetched share, lemon and
     * author fields.
     */
    var currentFeed: FeedData? = null

    /**
     * Written only by FeedLoadConsumer.
     */
    var pendingFeed: FeedData? = null

    init {
        // Every profile emission replays a time report or like that was deferred while the user
        // was sent to log in.
        currentUser.observeAll().doOnSubscribe { disposables.add(it) }
                .subscribe {
                    if (pendingTimeReport) reportEnter()
                    if (pendingLike) likeFeed()
                }
        danmuSpeedLive.postValue(feedRepo.getDanmuSpeedLevel())
    }

    fun setFeed(feed: FeedData?) {
        // The comparison uses equals, so passing the same or an equal feed does not rebind or
        // refetch.
        if (currentFeed == feed) return
        currentFeed = if (feed != null) {
            // The repository's instance is preferred so that in-place updates reach the shared
            // copy; the passed feed is used when the repository has none.
            feedRepo.findFeedById(feed.id) ?: feed
        } else {
            null
        }
        // Binds the argument rather than currentFeed, so the first title and content come from the
        // caller's object.
        feed?.let { bindFeed(it) }
    }

    fun isImmersiveType(): Boolean {
        val feed = currentFeed?:return false
        // Types 4, 9 and 7 are always immersive; types 13 and 11 are immersive only when not
        // auto-scrolling, so a type 11 feed with isAutoScroll true gives false.
        return feed.type == 4 || feed.type == 9 || feed.type == 7 || ((feed.type == 13 || feed.type == 11) && !feed.isAutoScroll)
    }

    private fun bindFeed(feed: FeedData) {
        FeedRepository.validateFeedData(feed)
        titleLive.setValue(feed.title ?: "")
        contentLive.setValue(feed.content ?: "")
        likedLive.setValue(feed.liked)
        lemonLive.setValue(feed.hasGiveLemon == 1)
        // Like and share actions are disabled for immersive types, using isAutoScroll as it stands
        // before any fetch.
        actionEnabledLive.setValue(!isImmersiveType())
        dispatchFeedType()
        // Hides the bottom bar 5 seconds after binding; this timer is not added to disposables.
        Observable.just(false).delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe { bottomVisibleLive.setValue(it) }
        showShareTip()
        updateCoverUrl()

        // Follow and live checks run here with the feed's current author and again in onFeedLoaded
        // after the fetch refreshes userInfo.
        checkFollowed()

        checkLiveOnline()

    }


    fun updateCoverUrl() {
        val feed = currentFeed?:return
        // Only types 8 and 10 publish a cover URL.
        if (feed.type == 8 || feed.type == 10) {
            displayUrlLive.setValue(feed.getDisplayUrl())
        }
    }


    fun dispatchFeedType() {
        val feed = currentFeed?:return
        // Types up to 10 start visible; 11 and 13 start hidden.
        visibleLive.setValue(feed.type <= 10)
        // Type 2 loads a movie, 4 a comic, 8 a video release, 7 an image feed, 9 an image post and
        // 10 a video post; every other type, including 11 and 13, loads release content.
        if (feed.type == 2) loadMovieFeed()
        else if (feed.type == 4) loadComicFeed()
        else if (feed.type == 8) loadVideoRelease()
        else if (feed.type == 7) loadImageFeed()
        else if (feed.type == 9) loadImagePost()
        else if (feed.type == 10) loadVideoPost()
        else loadReleaseContent()
    }

    private fun loadMovieFeed() {
        val feed = currentFeed ?: return
        // A preloaded detail is shown at once only when both movieJson and styleInfo are present;
        // the null check before the later setValue keeps it from being replaced.
        if (feed.detail is MovieInfoData && (feed.detail as MovieInfoData).movieJson != null
                && (feed.detail as MovieInfoData).styleInfo != null) {
            Logger.info("ReadViewModel", "loadMovieJson: from preloaded ")
            movieJsonLive.setValue(((feed.detail) as MovieInfoData).movieJson)
        }
        // Because of subscribeOn, the map runs on an IO thread, so resource preloading and the
        // feed mutation happen off the main thread.
        feedRepo.fetchGameSingle(feed.id).map { feedData ->
            feed.detail = feedData
            feed.shareUrl = feedData.shareUrl
            feed.userInfo = feedData.userInfo
            feed.hasShare = feedData.hasShare
            feed.hasGiveLemon = feedData.hasGiveLemon
            updateLemonCount(feedData.lemonCount)
            var start = System.currentTimeMillis()
            val  resloadBegin = System.currentTimeMillis()
            feedData.styleInfo?.let {
                ResourceLoader.preloadMovieStyle(getApplication<Application>(), it)
            }
            // Only the first scene's actions are preloaded; first() on an empty scene list throws
            // inside map and reaches the error consumer.
            val scene = feedData.movieJson?.scenes?.let { it.first() }
            scene?.actions?.forEachIndexed { index, baseAction ->
                val withinFirstSecond = System.currentTimeMillis() - resloadBegin < 1000
                ResourceLoader.preloadActionRes(baseAction, getApplication<Application>(), withinFirstSecond && index < 10)
            }
            Log.i("ReadViewModel", "预加载用时：" + (System.currentTimeMillis() - start) + " ms")
            feedData
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe(Consumer<MovieInfoData> { v ->
                    titleLive.setValue(v.title)
                    likedLive.setValue(v.hasLiked == 1)
                    v.userInfo?.let { userLive.setValue(it) }
                    val movieJson = v.movieJson
                    // Keeps the preloaded movieJson if one was already published.
                    if (movieJsonLive.value == null) {
                        movieJsonLive.setValue(movieJson)
                    }
                    onFeedLoaded()
                }, Consumer<Throwable> { error ->
                    Logger.errorWithThrowable("ReadViewModel" , "loadMovieJson" , error)
                    // The second argument is the fallback message used when the error carries
                    // none.
                    errorLive.setValue(ExceptionUtils.getCodeAndMessage(error, "获取漫剧失败"))
                })
    }

    internal fun loadComicFeed() {
        val feed = currentFeed ?: return
        // Any preloaded comic data is posted immediately, before the network fetch.
        if (feed.detail is ComicInfoData && (feed.detail as ComicInfoData).comicData!= null) {
            Logger.info("ReadViewModel", "loadComicJson: from preloaded ")
            comicJsonLive.postValue(((feed.detail) as ComicInfoData).comicData)
        }
        feedRepo.fetchComic(feed.id).map { feedData ->
            if (feedData.comicData != null) {
                feed.detail = feedData
            }
            feed.userInfo = feedData.userInfo
            feed.shareUrl = feedData.shareUrl
            feed.hasShare = feedData.hasShare
            feed.hasGiveLemon = feedData.hasGiveLemon
            updateLemonCount(feedData.lemonCount)
            var width = 0
            var height = 0
            // Blocks stack vertically: heights add and the widest block sets the width, so blocks
            // of 720x1000 and 1080x500 give width 1080 and height 1500.
            feedData.comicData?.blocks?.forEach {
                height += it.height
                width = Math.max(width, it.width)
            }
            computeScrollDuration(width, height)
            // Called inside the IO-thread map because loadCoverDrawable blocks on Glide's get().
            loadCoverDrawable()
            feedData
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { disposables.add(it) }
                .subscribe(Consumer<ComicInfoData> { v ->
                    titleLive.setValue(v.title)
                    likedLive.setValue(v.hasLiked == 1)
                    // The preloaded comic data, if any, wins over the fetched copy.
                    if (comicJsonLive.value == null) {
                        comicJsonLive.setValue(v.comicData!!)
                    }
                    v.userInfo?.let { userLive.setValue(it) }
                    onFeedLoaded()
                }, Consumer<Throwable> { error ->
                    CrashReport.postCatchedException(error)
                    ExceptionUtils.isNetworkException(error)
                    errorLive.setValue(ExceptionUtils.getCodeAndMessage(error, "获取漫画失败"))
                })
    }

    private fun loadCoverDrawable() {
        // Loads from Glide's cache only with a blocking get(); a cache miss throws, the catch
        // swallows it, and coverDrawable keeps its previous value.
        try {
            val displayUrl = currentFeed?.getDisplayUrl() ?: ""
            // Without a display URL no cover is built.
            if (displayUrl.isEmpty()) return
            Glide.with(getApplication<Application>())
                    .asBitmap()
                    .load(displayUrl)
                    .onlyRetrieveFromCache(true)
                    .submit()
                    .get().apply {
                        val coverDrawable = ImageDrawable()
                        coverDrawable.setBitmap(this)
                        coverDrawable.setScaleType(ImageView.ScaleType.FIT_START)
                        this@ReadViewModel.coverDrawable = coverDrawable
                    }
        } catch (e: Exception) {
        }
    }

    private fun loadImageFeed() {
        val feedId = currentFeed?.id
        // A null or empty id posts an error with code 0 and makes no request.
        if (feedId.isNullOrEmpty()) {
            errorLive.setValue(Pair("数据异常", 0))
            return
        }
        // The first map runs on the main thread because applyPostData sets LiveData with setValue;
        // the stream then moves to IO for the blocking cover load and measuring.
        feedRepo.fetchPost(feedId).observeOn(AndroidSchedulers.mainThread()).map {
            applyPostData(it)
            it.imageList
        }.observeOn(Schedulers.io()).map { imageList ->
            loadCoverDrawable()
            var width = 0
            var height = 0
            // Images stack vertically: maxHeight values add and the widest maxWidth sets the width
            // used for scaling.
            imageList.forEach {
                height += it.maxHeight
                width = Math.max(it.maxWidth, width)
            }
            computeScrollDuration(width, height)
            imageList
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { disposables.add(it) }
                .subscribe(Consumer<List<ImageData>> {
                    imageListLive.setValue(it)
                    onFeedLoaded()
                }, Consumer<Throwable> { errorLive.setValue(ExceptionUtils.getCodeAndMessage(it, "加载失败")) })
    }

    private fun loadImagePost() {
        // Returns silently when there is no feed, before the empty-id error below.
        currentFeed ?: return
        val feedId = currentFeed?.id
        if (feedId.isNullOrEmpty()) {
            errorLive.setValue(Pair("数据异常", 0))
            return
        }
        // Same pipeline as loadImageFeed, but the post comes from fetchExternalContent.
        feedRepo.fetchExternalContent(feedId).observeOn(AndroidSchedulers.mainThread()).map {
            applyPostData(it)
            it.imageList
        }.observeOn(Schedulers.io()).map {
            loadCoverDrawable()
            var width = 0
            var height = 0
            it.forEach {
                height += it.maxHeight
                width = Math.max(it.maxWidth, width)
            }
            computeScrollDuration(width, height)
            it
        }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { disposables.add(it) }
                .subscribe(Consumer<List<ImageData>> {
                    imageListLive.setValue(it)
                    onFeedLoaded()
                }, Consumer<Throwable> { errorLive.setValue(ExceptionUtils.getCodeAndMessage(it, "加载失败")) })
    }

    private fun loadVideoPost() {
        val feed = currentFeed
        val feedId = feed?.id
        if (feedId.isNullOrEmpty()) {
            errorLive.setValue(Pair("数据异常", 0))
            return
        }
        val videoUrl = feed!!.videoUrl
        // Publishes a provisional VideoData built from the feed's own fields so playback can start
        // before the fetch returns.
        if (!videoUrl.isNullOrBlank()){
            videoLive.postValue(VideoData(feed.image?:"", feed.height, feed.width, videoUrl, 0))
        }
        // No subscribeOn or observeOn precedes this map, so it runs on whatever thread the
        // repository observable emits on.
        feedRepo.fetchExternalContentWithVideo(feedId).map {
            applyPostData(it)
            it.video
        }
            .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { disposables.add(it) }
                .subscribe(Consumer<VideoData> {
                    // Unlike loadVideoRelease, the fetched video always replaces the provisional
                    // one.
                    onFeedLoaded()
                    videoLive.setValue(it)
                }, Consumer<Throwable> { errorLive.setValue(ExceptionUtils.getCodeAndMessage(it, "加载失败")) })
    }

    private fun loadVideoRelease() {
        val feed = currentFeed ?: return
        val feedId = feed.id
        if (feedId.isNullOrEmpty()) {
            errorLive.setValue(Pair("数据异常", 0))
            return
        }
        val videoUrl = feed.videoUrl
        // Same provisional VideoData as in loadVideoPost.
        if (!videoUrl.isNullOrBlank()){
            videoLive.postValue(VideoData(feed.image?:"", feed.height, feed.width, videoUrl, 0))
        }
        feedRepo.fetchPostWithVideo(feedId).map {
            applyPostData(it)
            it.video
        }.observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { disposables.add(it) }
                .subscribe(Consumer<VideoData> {
                    onFeedLoaded()
                    // The fetched video is set only if nothing was published yet, so a provisional
                    // video stays.
                    if (videoLive.value == null) {
                        videoLive.setValue(it)
                    }
                }, Consumer<Throwable> {
                    Log.e("ReadViewModel", "loadVideoData", it)
                    errorLive.setValue(ExceptionUtils.getCodeAndMessage(it, "加载失败"))
                })
    }


    private fun loadReleaseContent() {
        val feed = currentFeed
        val feedId = feed?.id
        if (feedId.isNullOrEmpty()) {
            errorLive.setValue(Pair("数据异常", 0))
            return
        }
        val detail = feed!!.detail
        // A valid preloaded release detail is posted at once.
        if (detail is ReleaseContentData && detail.isValid) {
            releaseLive.postValue(detail)
        }
        // The feed type is passed along with the id to the release-content request.
        val fetchObservable = feedRepo.fetchReleaseContent(feedId, feed.type)
        fetchObservable.map { data ->
            feed.detail = data
            titleLive.setValue(data.title)
            contentLive.setValue(data.desc ?: "")
            likedLive.setValue(data.hasLike == 1)
            data.userInfo?.let { userLive.setValue(it) }
            // The source description is shown only when the source object type is non-zero.
            if (data.sourceDesc != null && data.sourceObjType != 0) {
                sourceDescLive.setValue(data.sourceDesc)
            }
            feed.shareUrl = data.shareUrl
            var allowCopy = false
            // Copying is allowed only when isOpen is 1 and the author is not the current user;
            // this value also overrides visibleLive.
            allowCopy = data.isOpen == 1 && data.userInfo?.userId != currentUser.getUserProfile().userId
            feed.allowCopy = allowCopy
            visibleLive.setValue(allowCopy)
            feed.sourceObjId = data.sourceObjId
            feed.sourceObjType = data.sourceObjType
            feed.hasShare = data.hasShare
            feed.hasGiveLemon = data.hasGiveLemon
            lemonLive.setValue(data.hasGiveLemon > 0)
            updateLemonCount(data.lemonNum)
            loadCoverDrawable()
            // Auto-scroll is true only when the material object has a scrolls key, and it changes
            // isImmersiveType's answer for types 11 and 13.
            feed.isAutoScroll = data.material?.has("scrolls") ?: false
            feed.userInfo = data.userInfo
            // Stored on the view model so PostToFeedMapper can stamp it onto converted posts.
            sourceObjType = data.sourceObjType
            sourceObjId = data.sourceObjId
            data
        }
                .map { data ->
                    var width = 0
                    var height = 0
                    data.imgListObj?.forEach {
                        height += it.maxHeight
                        width = Math.max(it.maxWidth, width)
                    }
                    data.comicData?.blocks?.forEach {
                        height += it.height
                        width = Math.max(it.width, width)
                    }
                    computeScrollDuration(width, height)
                    data
                }
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
                    disposables.add(it)
                }
                .doOnError(Consumer<Throwable> { error ->
                    Log.e("ReadViewModel", "loadReleaseContent", error)
                    errorLive.setValue(ExceptionUtils.getCodeAndMessage(error, "加载失败"))
                }).subscribe({
                    onFeedLoaded()
                    if (releaseLive.value == null) {
                        releaseLive.postValue(it)
                    }
                }, { })
    }

    /**
     * Set when a like was requested while logged out, so the profile observer in init retries it
     * after login.
     */
    private var pendingLike = false

    fun likeFeed() {
        val feed = currentFeed?:return
        // An already-liked feed sends no request.
        if (feed.liked) return
        // When logged out, the login screen opens and the like is deferred through pendingLike.
        if (!userRepo.isLoggedIn()) {
            AppRouter.openLogin()
            pendingLike = true
            return
        }
        likingLive.setValue(true)
        // The like animation state on the feed is reset before the request.
        feed.likeAnimate = 0
        val start = System.currentTimeMillis()
        feedRepo.likeFeed(feed)
                .flatMap({ r: Boolean ->
                    val duration = 800L
                    val cost = System.currentTimeMillis() - start
                    val leftDuration = Math.max(0L, duration - cost)
                    Observable.just(r).delay(leftDuration, TimeUnit.MILLISECONDS)
                }, Int.MAX_VALUE)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Consumer<Throwable> { e ->
                    if (!ExceptionUtils.isTokenException(e)) {
                        pendingLike = false
                        ToastUtils.show(ExceptionUtils.getMessage(e, "点赞失败，请稍候再试"))
                    }
                    CrashReport.postCatchedException(e)
                    likingLive.setValue(false)
                }).subscribe({
                    pendingLike = false
                    // On success, the local feed is marked liked and its count incremented without
                    // refetching.
                    feed.liked = true
                    feed.likedCount = feed.likedCount + 1
                    likedLive.setValue(true)
                    likingLive.setValue(false)
                }, { })
        // The analytics event is sent when the request starts, whatever its outcome.
        val abTestParams = AbTestRepository.AbTestUtil.getRecAbTestParams()
        BiTracker.trackPageLike("201", "draw", "liking", abTestParams, feed.id, feed.type.toString(), feed.recPackageId + "")
    }

    fun showBottomBar() {
        // If the bar is already showing, no new hide timer starts; otherwise it shows now and
        // hides 5 seconds later.
        if (bottomVisibleLive.value == true) return
        bottomVisibleLive.postValue(true)
        Observable.just(false).delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposables.add(it) }
                .subscribe { bottomVisibleLive.setValue(it) }
    }

    var coverDrawable: Drawable? = null
    /**
     * One-shot flag: once true, checkReadComplete stops evaluating.
     */
    private var readGoalReached = false
    /**
     * Set in onFeedLoaded and used by reportEnter when no progress duration was reported.
     */
    private var enterTime:Long = 0
    private var lastReadDuration:Long = 0
    private var pendingTimeReport = false//等待登录后上报
    var readDuration:Long = 0

    private var readProgress = 0

    /**
     * Content height measured in screen heights, despite its name, as computed by
     * computeScrollDuration.
     */
    private var aspectRatio:Float = 0.toFloat()
    /**
     * Milliseconds, at 4000 per screen of content.
     */
    var estimatedReadTime:Long = 0
    var sourceObjType = 0
    var sourceObjId: String? = null
    var isFirstLoad: Boolean = false

    var lastSwitchTime:Long = 0

    private var liveId:String = ""

    private fun showShareTip() {
        tipLive.setValue(true)
    }

    private fun updateLemonCount(lemonCount: Int) {
        currentFeed?.let {
            // The count never decreases; the result is copied to the repository's instance, which
            // may be the same object as currentFeed.
            it.lemonCount = Math.max(lemonCount, it.lemonCount)
            feedRepo.findFeedById(it.id)?.let { orgFeed ->
                orgFeed.lemonCount = it.lemonCount
            }
        }
    }

    fun reportEnter() {
        // Prefers the duration from onProgress, falls back to the time since enterTime, and uses 0
        // if the feed never loaded.
        var duration =  lastReadDuration
        if (duration <= 0) {
            duration = if (enterTime > 0) System.currentTimeMillis() - enterTime else 0L
        }
        readDuration = duration
        // Set before the login check so the profile observer can replay the report after login.
        pendingTimeReport = true
        if (!userRepo.isLoggedIn()) {
            AppRouter.openLogin()
            return
        }
        exposureLive.setValue(true)
        pendingTimeReport = false
        val feed = currentFeed?:return
        BiTracker.trackPageComment("201","draw",AbTestRepository.AbTestUtil.getRecAbTestParams(),feed.id,feed.type.toString(),feed.recPackageId.toString())
    }

    override fun onCleared() {
        currentFeed?.let { feed ->
            val duration = (System.currentTimeMillis() - pageStartTime) / 1000
            BiTracker.trackFeedEvent("read", feed, readProgress, duration.toInt())

            BiRules.trackEvent("read,draw,end,201", AbTestRepository.AbTestUtil.getRecAbTestParams(),
                    duration.toInt().toString(), readProgress.toString(), feed.id,
                    feed.type.toString(), feed.recPackageId.toString())

            // Read reports are sent before super.onCleared and before the subscriptions are
            // disposed.
            feedRepo.reportReadProgress(feed.type, feed.id, readProgress, duration);
        }
        super.onCleared()
        disposables.dispose()
    }

    fun onProgress(progress: Int, duration: Long) {
        // Progress only ratchets upward, while the duration is overwritten on each call.
        if (progress > readProgress) {
            readProgress = progress
        }
        this.lastReadDuration = duration
        checkReadComplete()
    }

    var pageStartTime: Long = 0

    fun resetPending() {
        // Clears both deferred actions so a later profile emission replays nothing.
        pendingTimeReport = false
        pendingLike = false
    }

    private fun checkReadComplete() {
        if (readGoalReached) return
        // For immersive feeds taller than one screen, the goal is progress over 35; for shorter
        // ones it is over 3000 ms of reading; non-immersive feeds always use progress over 35. A
        // type 7 feed of 0.8 screens reaches the goal at 3500 ms.
        readGoalReached = if (isImmersiveType()) {
            if (aspectRatio > 1f) readProgress > 35 else lastReadDuration > 3000
        } else readProgress > 35
        if (readGoalReached) {
            updateShareType()
            // Forwards visibleLive's current value, which may be null if it was never set.
            readCompleteLive.setValue(visibleLive.value)
            lastSwitchTime = System.currentTimeMillis()
        }
    }

    private fun updateShareType() {
        val feed = currentFeed?:return
        // A share type is chosen only when the feed's hasShare is 0.
        if (feed.hasShare != 0) return
        val thirdType = currentUser.getUserProfile().thirdType
        // thirdType 2 maps to qzone and 3 to weibo; 1 and any other value map to moment.
        val shareType = when (thirdType) {
            1 -> "moment"
            2 -> "qzone"
            3 -> "weibo"
            else -> "moment"
        }
        Logger.info("ReadViewModel", "checkShareType:$shareType")
        shareTypeLive.setValue(shareType)
    }

    fun checkFollowed() {
        Logger.debug("ReadViewModel","checkFollowed+")
        // No relationship check is made for logged-out users.
        if (!userRepo.isLoggedIn()) return
        val userInfo = currentFeed?:return
        userInfo?.let { info ->
            val userId = info.userInfo?.userId
            if (userId == null){
                return
            }
            // When the viewer wrote the feed, the state is set to 1 without a request.
            if (userId == currentUser.getUserProfile().userId){
                followStateLive.postValue(1)
                return
            }
            relationshipRepo.fetchRelationship(userId).observeOn(AndroidSchedulers.mainThread()).doOnError(CheckFollowedErrorLogger).subscribe({ result->
                Logger.debug("ReadViewModel","checkFollowed:"+result.followed)
                followStateLive.postValue(result.followed)
            }, { })
            Logger.debug("ReadViewModel","checkFollowed-")
        }
    }

    fun checkLiveOnline() {
        val userInfo = currentFeed?:return
        userInfo?.let { info ->
            val userId = info.userInfo?.userId
            if (userId == null){
                return
            }
            // The filter drops responses that lack this user's entry, so nothing is emitted and
            // liveId keeps its old value.
            userRepo.getUserLiveStatus(userId).filter { map-> map[userId] != null }.map { map-> map[userId]!! }.observeOn(AndroidSchedulers.mainThread()).doOnError(LiveStatusErrorLogger).subscribe({ result ->
                Logger.debug("ReadViewModel","checkFollowed:"+result.toString())
                result?.let {
                    var isLive: Boolean = it.isOnline == 1
                    liveStatusLive.postValue(isLive)
                    if (isLive){
                        // The stored liveId decides whether onUserClick opens the live room or the
                        // user's space.
                        liveId = it.liveId?:""
                    } else{
                        liveId = ""
                    }
                }
            }, { })
        }
    }

    fun onUserClick(){
        // The check is asynchronous, so the branch below uses the liveId from an earlier check.
        checkLiveOnline()
        var userId = currentFeed?.userInfo?.userId
        if (liveId.isBlank()){
            // When there is no author id, the method returns before the click is tracked.
            AppRouter.openUserSpace(context,userId?:return)
        } else {
            AppRouter.openLiveGuest(context,liveId)
        }
        val abTestParams = AbTestRepository.AbTestUtil.getRecAbTestParams()
        BiRules.trackEvent("click,draw,user_headportrait,201",abTestParams, userId?:"",liveId)
    }


    //内容高度折合成屏数，每屏按4秒计算滚动时长
    private fun computeScrollDuration(imageWidth: Int, totalHeight: Int) {
        // Content is scaled so its width matches the screen; with a 1080x2160 screen, width 720
        // and height 3000, the scale is 1.5, giving about 2.08 screens and an estimatedReadTime of
        // about 8333 ms.
        val scale = context.resources.displayMetrics.widthPixels * 1f / imageWidth
        val screenHeightRatio = totalHeight.toFloat() * scale / context.resources.displayMetrics.heightPixels
        aspectRatio = screenHeightRatio
        estimatedReadTime = (4000 * screenHeightRatio).toLong()
    }

   private fun applyPostData(detail: PostData) {
        val feed = currentFeed
        // Updates both the feed and the LiveData with setValue, so callers run this on the main
        // thread.
        feed?.detail = detail
        titleLive.setValue(detail.title)
        likedLive.setValue(detail.liked == 1)
        detail.userInfo?.let { userLive.setValue(it) }
        currentFeed?.userInfo = detail.userInfo
        currentFeed?.shareUrl = detail.shareUrl
        currentFeed?.hasShare = detail.hasShare
        currentFeed?.hasGiveLemon = detail.hasGiveLemon
        lemonLive.setValue(detail.hasGiveLemon > 0)
        updateLemonCount(detail.lemonCount)
        loadCoverDrawable()
        val videoUrl = detail.video?.videoUrl
        // Posts whose video URL contains m3u8 hide the views tied to visibleLive.
        if (videoUrl != null && videoUrl.contains("m3u8")) {
            visibleLive.setValue(false)
        }
    }

    private val contentErrorToast = Consumer<Throwable>{
        ToastUtils.show(ExceptionUtils.getMessage(it, "获取内容失败"))
    }

    /**
     * Overwrites the post's type with the view model's sourceObjType before converting it.
     */
    private class PostToFeedMapper(private val vm: ReadViewModel): Function<PostData, FeedData> {
        override fun apply(t: PostData): FeedData {
            t.type = vm.sourceObjType
            return t.toFeedData()
        }
    }

    private object MovieInfoToFeedMapper: Function<MovieInfoData, FeedData> {
        override fun apply(t: MovieInfoData): FeedData {
            return t.toFeedData()
        }
    }

    private object ComicInfoToFeedMapper: Function<ComicInfoData, FeedData> {
        override fun apply(t: ComicInfoData): FeedData {
            return t.toFeedData()
        }
    }

    private object ReleaseToFeedMapper: Function<ReleaseContentData, FeedData> {
        override fun apply(t: ReleaseContentData): FeedData {
            return t.toFeedData()
        }
    }

    /**
     * Stores the converted feed as pendingFeed and publishes it with setValue, so it must run on
     * the main thread.
     */
    private class FeedLoadConsumer(private val vm: ReadViewModel): Consumer<FeedData> {
        override fun accept(t: FeedData?) {
            vm.pendingFeed = t
            vm.feedLive.setValue(t)
        }
    }

    /**
     * Marks the author as followed and shows a success toast.
     */
    private class FollowSuccessHandler(private val vm: ReadViewModel): Consumer<Boolean> {
        override fun accept(t: Boolean) {
            vm.followStateLive.postValue(1)
            ToastUtils.show(com.evneren.flash.R.string.follow_success)
        }
    }

    /**
     * Resets the follow state to 0 when following fails.
     */
    private class FollowStateResetHandler(private val vm: ReadViewModel): Consumer<Throwable> {
        override fun accept(t: Throwable) {
            vm.followStateLive.postValue(0)
        }
    }

    /**
     * Logs failures from fetchRelationship.
     */
    private object CheckFollowedErrorLogger: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.errorWithThrowable("ReadViewModel","checkFollowed",t)
        }
    }

    /**
     * Logs failures from getUserLiveStatus.
     */
    private object LiveStatusErrorLogger: Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.errorWithThrowable("ReadViewModel","checkLIveOnline",t)
        }
    }

    private fun onFeedLoaded() {
        // Restarts the fallback timer that reportEnter uses.
        enterTime = System.currentTimeMillis()
        val feedData = currentFeed?:null
        val dt = feedData?.hasGiveLemon
        lemonLive.setValue(dt==1)
        showBottomBar()
        // Immersive content of at most one screen cannot reach the progress goal, so timers mark
        // the goal reached after 3 seconds and push readCompleteLive after 5 seconds.
        if (isImmersiveType() && aspectRatio <= 1.0) {
            Observable.just(0).delay(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposables.add(it) }
                    .subscribe { readGoalReached = true
                        updateShareType()}
            Observable.just(0).delay(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposables.add(it) }
                    .subscribe{readCompleteLive.setValue(visibleLive.value)
                        lastSwitchTime = System.currentTimeMillis()}
        }
        checkFollowed()
        checkLiveOnline()
        // Posted to the main looper so pageStartTime and the read event follow the current
        // main-thread work.
        Handler(Looper.getMainLooper()).post {
            pageStartTime = System.currentTimeMillis()
            // The stage is null when no image list was published, one for exactly one image, and
            // more otherwise, including an empty list.
            val stageInit = if (imageListLive.value?.size == null) {
                "null"
            } else {
                val imageSize = imageListLive.value?.size
                when {
                    imageSize == 1 -> "one"
                    else -> "more"
                }
            }
            val abTestParams = AbTestRepository.AbTestUtil.getRecAbTestParams()
            BiRules.trackEvent("read,draw,,201",abTestParams,currentFeed?.id.toString(),currentFeed?.type.toString(),currentFeed?.recPackageId.toString(),stageInit)
        }
    }
}
