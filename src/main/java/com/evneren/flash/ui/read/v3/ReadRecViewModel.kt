/*
 * Holds the state of a paged reader of feed items. feedPager loads pages from the source chosen by
 * recType, and the page reports what is in front through setCurrentFeed, setCurrentPosition and
 * onPositionChanged. Download, share-to-editor, delete and like actions run as RxJava chains.
 * Progress is published through downloadingData and loadingLiveData, and results come back as
 * toasts, LiveData values or an opened screen. The download, share and delete disposables are kept
 * so that onCleared can cancel whatever is still running. Download and share send a logged-out
 * user to login instead of acting.
 */
package com.evneren.flash.ui.read.v3

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.e.WebUtil
import com.cyvario.data_sdk.exception.ApiException
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.config.AppRouter
import com.evneren.flash.config.BooleanPreference
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.data.repository.ImageShareRepository
import com.evneren.flash.data.repository.RecommendRepo
import com.evneren.flash.data.repository.TaskRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.data.repository.UserSpaceRepository
import com.evneren.flash.model.creation.WorksInfo
import com.evneren.flash.model.feed.ComicInfoData
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.feed.MovieInfoData
import com.evneren.flash.model.feed.PostData
import com.evneren.flash.model.feed.ReleaseContentData
import com.evneren.flash.ui.base.PagedListData
import com.evneren.flash.ui.read.shareimage.ShareImageActivity
import com.evneren.flash.ui.read.viewmodel.TaskViewModel
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.Gallery
import com.evneren.flash.utils.NoStickyLiveData
import com.evneren.flash.widget.player.VideoCacheHelper
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.math.min

class ReadRecViewModel(
    private val recRepository: RecommendRepo,
    internal val userSpaceRepository: UserSpaceRepository,
    internal val userRepository: UserRepo,
    sharedPreference: SharedPreferences,
    private val imageDownloadRepository: ImageShareRepository,
    private val creationRepository: CreationRepository,
    private val taskRepository: TaskRepository,
    private val context: Context,
    private val fileConfig: AppDirectories,
    internal val feedRepository: FeedRepository,
    abTestRepo: AbTestRepository
) : ViewModel() {
    private var guideVisible: Boolean = false
    private val guideVisibleData = MutableLiveData<Boolean>()
    /**
     * Read by the download, share, delete and like actions; it is only changed through
     * setCurrentFeed.
     */
    internal var currentFeed: FeedData? = null
    internal var currentPosition: Int = 0
    internal var currentImage: ImageData? = null
    internal var channelId: Int = 0
    /**
     * Counts onPositionChanged calls; likeFeed does nothing until this reaches 2.
     */
    internal var slideCount: Int = 0
    /**
     * Read each time feedPager loads a page, so a change applies from the next page loaded: 0
     * recommended list, 1 works, 2 user feeds, anything else an empty page.
     */
    internal var recType = 0
    internal var playPosition = 0
    /**
     * Passed to fetchRecommendList with every recommend request and read by isJudgeDisabled.
     */
    internal var extras: Bundle? = null
    internal var pendingAdRequest: ReadViewModel? = null

    /**
     * Shared by video and image downloads, so starting either one disposes whichever download is
     * still running.
     */
    private var downloadDisposable: Disposable? = null
    /**
     * Exclusive end of the feed range already handed to the video preloader by cacheNextVideos.
     */
    private var lastCachedPosition: Int = 0
    private var deleteDisposable: Disposable? = null
    internal var shareDisposable: Disposable? = null
    internal var sourceId: String = ""
    /**
     * Used as the key for userSpaceRepository fetches when recType is 1 or 2.
     */
    internal var recommendKey: String = ""
    internal val readController = TaskViewModel(taskRepository, abTestRepo)
    internal val feedPager = PagedListData<FeedData>(loader = { page, pageSize ->
        when (recType) {
            0 -> loadRecommendList(page, pageSize)
            1 -> userSpaceRepository.fetchWorks(recommendKey, page, pageSize)
            2 -> userSpaceRepository.fetchUserFeeds(recommendKey, page, pageSize)
            else -> Observable.just(emptyList())
        }
    })
    internal val currentFeedData = MutableLiveData<FeedData>()
    /**
     * Read and written through BooleanPreference on the injected SharedPreferences under the key
     * shown.
     */
    internal var longPressGuideHasShown: Boolean? by BooleanPreference(sharedPreference, "read_long_press_guide_has_shown")
    internal val refreshData = MutableLiveData<Boolean>()
    fun isJudgeDisabled(): Boolean {
        // Both an Int 1 and a String "1" under "disable_judge" count as disabled; a missing key or
        // any other value gives false.
        return extras?.get("disable_judge")?.toString()?.toIntOrNull() == 1
    }
    private val pendingGuideData = MutableLiveData<Boolean>()
    private val shareEnabledData = MutableLiveData<Boolean>()
    private val messageData = MutableLiveData<String>()
    internal val downloadingData = MutableLiveData<Boolean>()
    internal val positionData = MutableLiveData<Int>()
    internal val pageEvent = EventLiveData<Int>()
    /**
     * likeFeed sets 1 and disLikePosition sets -1.
     */
    internal val clickEvent = NoStickyLiveData<Int>()
    internal val positionLiveData = MutableLiveData<Int>()
    internal val visibleData = MutableLiveData<Boolean>()
    /**
     * Example: with 10 loaded items, lastCachedPosition 0 and position 0, cacheNextVideos preloads
     * items 0 to 2 and moves lastCachedPosition to 3.
     */
    private val cacheAheadCount = 3
    internal var touchSlop = 0
    internal val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * Read-only view of loadingLiveData for observers.
     */
    internal val loading: LiveData<Boolean> = loadingLiveData

    internal val deleteResultData = MutableLiveData<Boolean>()

    /** The pager's scroll state (ViewPager2.SCROLL_STATE_*), as a value and for observers. */
    internal var pageScrollState = 0
    internal val pageScrollStateLiveData = MutableLiveData<Int>()
    /** -1 while the user drags the pager. */
    internal val swipeState = MutableLiveData<Int>()

    init {
        // postValue works from whatever thread builds the ViewModel; observers receive true on a
        // later main-thread pass.
        visibleData.postValue(true)
        // Twice the platform's scaled touch slop for this context, fixed for the ViewModel's
        // lifetime.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop * 2
    }

    fun setGuideVisible(visible: Boolean) {
        guideVisible = visible
        // Uses setValue, so this must be called on the main thread.
        guideVisibleData.value = visible
    }

    /**
     * A null feed clears currentFeed but posts nothing, so observers keep the last non-null feed.
     * currentFeed takes the repository's instance for this id when one is found, as the page's
     * feedData does, so what the page sets on its work (isNeedShareBeforeDownload) is read here.
     */
    fun setCurrentFeed(feed: FeedData?) {
        currentFeed = feed?.let { feedRepository.findFeedById(it.id) } ?: feed
        if (feed != null) {
            currentFeedData.postValue(feed)
        }
    }

    /**
     * Java callers see this as postCurrentPosition. The field updates at once, but observers are
     * notified only on a real change and only after postValue delivers it.
     */
    @JvmName("postCurrentPosition")
    internal fun setCurrentPosition(position: Int) {
        if (currentPosition != position) {
            currentPosition = position
            positionLiveData.postValue(position)
        }
    }

    /**
     * Returns true at most once per time the flag is set, clearing it as it reads; the download
     * paths call this and ignore the result.
     */
    fun consumePendingGuide(): Boolean {
        return if (pendingGuideData.value == true) {
            pendingGuideData.value = false
            true
        } else {
            false
        }
    }

    fun onDownloadClick(v: View?, image: ImageData?): Boolean {
        if (v == null) {
            return false
        }
        if (!userRepository.isLoggedIn()) {
            AppRouter.postLoginDelayed(v.context)
            return false
        }
        // Returns false for no view, a logged-out user or a missing image URL; a missing feed or
        // video URL returns true without doing anything.
        val it = currentFeed ?: return true
        return if (it.isVideo) {
            val videoUrl = it.videoUrl ?: return true
            downloadVideo(v, videoUrl)
        } else {
            // Stored before branching because shareImage reads currentImage rather than taking the
            // image as an argument.
            currentImage = image
            // Such works open the share screen instead of downloading.
            if (it.isNeedShareBeforeDownload) {
                shareImage(v.context)
                true
            } else {
                val img = currentImage
                val url = img?.url
                if (img == null || url.isNullOrEmpty()) {
                    ToastUtils.show("获取图片地址失败")
                    false
                } else {
                    downloadImage(it, img)
                    true
                }
            }
        }
    }

    /**
     * An empty URL returns true before the view and login checks run; a started download returns
     * true at once while the file is fetched on the io scheduler.
     */
    fun downloadVideo(v: View?, url: String): Boolean {
        if (url.isEmpty()) {
            return true
        }
        if (v == null) {
            return false
        }
        if (!userRepository.isLoggedIn()) {
            AppRouter.postLoginDelayed(v.context)
            return false
        }
        consumePendingGuide()
        downloadingData.value = true
        downloadDisposable?.dispose()
        // The file in the DCIM directory is named by the current time in milliseconds; Kotlin's
        // copyTo refuses to overwrite an existing target.
        val target = File(fileConfig.dcim, System.currentTimeMillis().toString() + ".mp4")
        downloadDisposable = Observable.just(url)
            .map(VideoUrlMapper)
            .map(Function {
                // Local files are moved directly (copied when the move fails, e.g. across volumes);
                // remote ones go through a temp file first
                if (it.startsWith("file://")) {
                    val path = Uri.parse(it).path!!
                    if (!File(path).renameTo(target)) {
                        File(path).copyTo(target)
                    }
                } else {
                    // A null stream becomes an ApiException, which ends in the error toast.
                    val inputStream = WebUtil.getOkStream(it)
                        ?: throw ApiException(0, "下载失败")
                    val dir = fileConfig.tempDir
                    val tempFileName = System.currentTimeMillis().toString() + ".mp4"
                    val tempFile = File(dir, tempFileName)
                    tempFile.outputStream().use { output ->
                        inputStream.use { input ->
                            input.copyTo(output)
                        }
                    }
                    // The target is written only after the whole stream has reached the temp file.
                    tempFile.copyTo(target)
                    tempFile.delete()
                }
                target
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(Action {
                downloadingData.value = false
            })
            .subscribe(Consumer { saveVideo(it) }, Consumer { ToastUtils.show(ExceptionUtils.getMessage(it, "下载失败")) })
        return true
    }

    private fun shareImage(context: Context) {
        val image = currentImage ?: return
        // Returns without opening anything if currentFeed is null.
        ShareImageActivity.start(context, image, currentFeed ?: return)
    }

    internal fun downloadImage(feed: FeedData, image: ImageData) {
        Logger.debug("ReadRecViewModel", "downloadImage")
        consumePendingGuide()
        downloadingData.value = true
        downloadDisposable?.dispose()
        val isOriginal = feed.isOriginal
        // A feed without userInfo falls back to UserProfile.defaultUser().
        val userInfo = feed.userInfo ?: UserProfile.defaultUser()
        // DownloadErrorConsumer already toasts and logs errors in doOnError. The empty error
        // consumer keeps RxJava from sending the same error to its global error handler.
        downloadDisposable = imageDownloadRepository.buildSharePath(userInfo, image, isOriginal)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(DownloadErrorConsumer)
            .doOnTerminate(Action { downloadingData.value = false })
            .subscribe(DownloadSuccessConsumer, Consumer<Throwable> { })
    }

    /**
     * Cancels the three kept chains and the tasks of readController before the ViewModel goes
     * away.
     */
    override fun onCleared() {
        downloadDisposable?.dispose()
        shareDisposable?.dispose()
        deleteDisposable?.dispose()
        readController.cancelTasks()
        super.onCleared()
    }

    fun cacheNextVideos(position: Int) {
        val feeds = feedPager
        val data = feeds.items
        // Positions inside the range already cached are skipped. A jump ahead covers everything
        // from lastCachedPosition on, so from 3 to position 7 of 10 items, items 3 to 9 are
        // preloaded.
        if (position < data.size && position >= lastCachedPosition) {
            val start = lastCachedPosition
            val end = min(position + cacheAheadCount, data.size)
            Logger.debug(
                "ReadRecViewModel",
                "cacheNextDatas:position=$position, lastCachedPosition=$lastCachedPosition, start=$start, end=$end"
            )
            for (i in start until end) {
                val feed = data.getOrNull(i)
                if (feed != null) {
                    val videoUrl = feed.videoUrl ?: ""
                    // Only URLs ending in ".mp4" are preloaded; others are skipped but still
                    // counted as cached.
                    if (videoUrl.isNotEmpty() && videoUrl.endsWith(".mp4")) {
                        VideoCacheHelper.preload(videoUrl)
                    }
                }
            }
            lastCachedPosition = end
        }
    }

    /**
     * Returns false only when the user is not logged in; a missing currentFeed returns true
     * without any request.
     */
    fun shareFeed(activity: Activity): Boolean {
        if (!userRepository.isLoggedIn()) {
            AppRouter.openLogin(activity)
            return false
        }
        val feed = currentFeed ?: return true
        val detail = feed.detail
        loadingLiveData.postValue(true)
        // Each detail type gets its own work-creation call; any other type fails immediately with
        // IllegalArgumentException.
        val sourceData = when (detail) {
            is MovieInfoData -> creationRepository.createMovieWork(detail)
            is ComicInfoData -> creationRepository.createComicWork(detail)
            is PostData -> {
                val imageList = detail.imageList
                val videoData = detail.video
                // A post with both an image list and a video is shared as an image work.
                if (imageList != null) {
                    creationRepository.createImageWork(imageList, feed.id, feed.type)
                } else if (videoData != null) {
                    creationRepository.createVideoWork(videoData, feed.id, feed.type)
                } else {
                    Observable.error<WorksInfo>(IllegalArgumentException("数据异常"))
                }
            }
            is ReleaseContentData -> creationRepository.createWorkFromRelease(detail)
            else -> Observable.error<WorksInfo>(IllegalArgumentException("数据异常"))
        }
        // Failures only clear the loading flag; no toast is shown and the empty error consumer
        // swallows the error.
        shareDisposable = sourceData.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(Consumer { loadingLiveData.postValue(false) })
            .subscribe(Consumer {
                loadingLiveData.postValue(false)
                // The editor is opened with the ViewModel's injected context, not the activity
                // passed in.
                AppRouter.openEditor(context, it, 1)
            }, Consumer<Throwable> { })
        return true
    }

    fun deleteFeed() {
        val feed = currentFeed ?: return
        loadingLiveData.postValue(true)
        // Success sends the repository's Boolean to deleteResultData; failure clears loading and
        // toasts the ExceptionUtils message with a fixed fallback.
        deleteDisposable = creationRepository.removeWork(feed.id, feed.type)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(Consumer {
                loadingLiveData.postValue(false)
                ToastUtils.show(ExceptionUtils.getMessage(it, "删除失败"))
            })
            .subscribe(Consumer {
                loadingLiveData.postValue(false)
                deleteResultData.value = it
            }, Consumer<Throwable> { })
    }

    /** Another work came to the front: one more slide seen. */
    fun onPositionChanged() {
        slideCount++
    }

    /** The page was swiped away to the like side: likes the work. */
    fun likePosition() {
        likeFeed(this)
    }

    /** The page was swiped away to the dislike side; the work is not liked. */
    fun disLikePosition() {
        // Not gated by slideCount or isJudgeDisabled, unlike likePosition.
        clickEvent.value = -1
    }

    fun setVisible(visible: Boolean) {
        visibleData.value = visible
    }

    private fun saveVideo(file: File) {
        Gallery.MediaQuery.scanFile(context, file, VideoSavedToast)
    }

    companion object {
        /**
         * Defaults to true when no recommend AB test is available.
         */
        fun isNewSlideStyle() = AbTestRepository.getRecAbTest()?.isNewSlideIconStyle() ?: true
        fun isSlideGuideDisabled() = false
        fun likeFeed(vm: ReadRecViewModel) {
            // No like for the first two slides or when judging is disabled by extras.
            if (vm.slideCount < 2 || vm.isJudgeDisabled()) return
            val feed = vm.currentFeed ?: return
            // Items of type 999 are the placeholders inserted by loadRecommendList and are never
            // liked.
            if (feed.type != 999) {
                // The like event is sent even for logged-out users; only the repository call needs
                // login, and its result and errors are ignored.
                vm.clickEvent.value = 1
                if (vm.userRepository.isLoggedIn()) {
                    vm.feedRepository.likeFeed(feed).subscribe({}, {})
                }
            }
        }

        /**
         * Declared as an extension in the companion so that the feedPager loader can call it with
         * the instance's channelId, sourceId and extras.
         */
        fun ReadRecViewModel.loadRecommendList(page: Int, pageSize: Int): Observable<List<FeedData>> {
            return this.recRepository.fetchRecommendList(
                this.channelId,
                this.sourceId,
                page,
                pageSize,
                extras
            ).map(Function {
                // Pages with fewer than five items get no ad placeholders
                if (it.size < 5) {
                    it
                } else {
                    RecommendRepo.getDrawAdvertiseAbtest().let { abTest ->
                        val count = abTest.getAdCount(pageSize)
                        val list = it.toMutableList()
                        // Each placeholder gets the id "ad" + page + "_" + index (page 2 gives
                        // "ad2_0", "ad2_1", and so on) and is inserted into the copy at the
                        // position the AB test supplies.
                        abTest.insertAd(count, it.size, -1) { pos, index ->
                            list.add(pos, FeedData(id = "ad" + page + "_" + index, type = 999))
                        }
                        list
                    }
                }
            })
        }
    }
}
