package com.evneren.flash.ui.read

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.config.AppRouter
import com.evneren.flash.config.BooleanPreference
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.data.repository.CreationRepository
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
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * The reader's pager (ReadActivity): the list of works it pages through, the work on screen, the
 * long-press "more" panel (download, next, create) and its guide, saving pictures, deleting a work
 * and the copper task. Built by ReadRecViewModelFactory; shared by the activity's ReadFragments.
 *
 * Set [page] (the opened work's type), [lastId] (its id), [recType], [packageId] and [args] before
 * the first page loads: recType 0 pages through works related to the opened one, 1 through the
 * works of user packageId, 2 through the feeds of that user.
 */
class ReadRecViewModel(
    private val recRepository: RecommendRepo,
    internal val userSpaceRepo: UserSpaceRepository,
    internal val userRepository: UserRepo,
    sharedPreference: SharedPreferences,
    private val imageDownloadRepository: ImageShareRepository,
    private val creationRepository: CreationRepository,
    taskRepository: TaskRepository,
    private val context: Context,
    private val fileConfig: AppDirectories,
    abTestRepo: AbTestRepository
) : ViewModel() {
    internal var page = 0
    internal var lastId = ""
    internal var recType = 0
    internal var packageId = ""
    internal var args: Bundle? = null

    /** The work on screen. */
    internal var feedData: FeedData? = null
    /** The view model of the page on screen (FeedSelectionObserver). */
    internal var pageLoader: ReadViewModel? = null
    /** The picture the long press picked, saved once the share step is done. */
    internal var selectedImage: ImageData? = null
    /** The first list index whose video has not been preloaded yet. */
    internal var retryCount = 0
    /** How many works ahead of the selected page get their videos preloaded. */
    internal val adFrequency = 3
    /** The pager's last scroll state. */
    internal var selectedIndex = 0
    internal val detailIndex = MutableLiveData<Int>()
    internal var detailDisposable: Disposable? = null
    private var downloadDisposable: Disposable? = null
    private var deleteDisposable: Disposable? = null
    private var guideVisible = false

    internal var longPressGuide: Boolean? by BooleanPreference(sharedPreference, "read_long_press_guide_has_shown")
    internal val copperTask = TaskViewModel(taskRepository, abTestRepo)

    internal val feedList = PagedListData<FeedData>(pageSize = 10, loader = { p, pageSize ->
        when (recType) {
            0 -> recRepository.fetchRecommendList(page, lastId, p, pageSize, args)
            1 -> userSpaceRepo.fetchWorks(packageId, p, pageSize)
            2 -> userSpaceRepo.fetchUserFeeds(packageId, p, pageSize)
            else -> Observable.just(emptyList())
        }
    })

    /** The work on screen, for the panel's create button. */
    val currentFeed = MutableLiveData<FeedData>()
    /** True while the long-press guide is to be shown. */
    val moreOptionLoading = MutableLiveData<Boolean>()
    val moreOptionVisible = MutableLiveData<Boolean>()
    val downloadVisible = MutableLiveData<Boolean>()
    /** The download button's text: share first, or save. */
    val titleText = MutableLiveData<String>()
    val saveLoading = MutableLiveData<Boolean>()
    /** True while the page on screen is locked: its comment input has focus or a comment is sending. */
    val pageLockedLive = MutableLiveData<Boolean>()
    /** Whether the pager may be swiped: once the works are loaded, and not while the page is locked. */
    val loadingState = MediatorLiveData<Boolean>().apply {
        val update = Observer<Any?> { value = !feedList._listData.value?.data.isNullOrEmpty() && pageLockedLive.value != true }
        addSource(feedList._listData, update)
        addSource(pageLockedLive, update)
    }
    /** The lemon fast-click count; 0 hides the animation. */
    val positionEvent = MutableLiveData<Int>()
    val deleteResult = MutableLiveData<Boolean>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val guideVisibleData = MutableLiveData<Boolean>()

    fun setGuideVisible(visible: Boolean) {
        guideVisible = visible
        guideVisibleData.value = visible
    }

    /** A null work clears the one on screen but posts nothing. */
    fun setFeedData(feed: FeedData?) {
        feedData = feed
        if (feed != null) {
            currentFeed.postValue(feed)
        }
    }

    fun setCurrentFeed(feed: FeedData?) = setFeedData(feed)

    /** The index of the work on screen in the list, -1 when it is not there. */
    fun getFeedIndex(): Int {
        val id = feedData?.id ?: return -1
        return feedList.items.indexOfFirst { it.id == id }
    }

    /** -1 while the pager is dragged. */
    fun setSelectedPosition(position: Int) {
        if (position < 0) dismissMoreOption()
    }

    /** Opens the long-press panel over the work on screen. */
    fun showLongPressMenu() {
        val feed = feedData ?: return
        // A video is saved whole; pictures are saved one by one, some only after sharing.
        downloadVisible.value = feed.isVideo || selectedImage != null
        titleText.value = if (isNeedShareBeforeDownload()) "分享并下载" else "下载"
        moreOptionVisible.value = true
    }

    /** Closes the long-press panel; false when it was not open. */
    fun dismissMoreOption(): Boolean {
        if (moreOptionVisible.value != true) return false
        moreOptionVisible.value = false
        return true
    }

    fun isNeedShareBeforeDownload(): Boolean = feedData?.isNeedShareBeforeDownload == true

    /** True (and login opened) when no user is signed in. */
    fun requireLogin(activity: Activity): Boolean {
        if (userRepository.isLoggedIn()) return false
        AppRouter.openLogin(activity)
        return true
    }

    /** A long press on a picture: keeps it and opens the panel. */
    fun saveImage(image: ImageData?, original: Boolean) {
        selectedImage = image
        showLongPressMenu()
    }

    /** The panel's download button: the video, or the picture picked (through the share screen when required). */
    fun onLongPressFromMenu(v: View) {
        val feed = feedData ?: return
        val activity = activityOf(v) ?: return
        if (requireLogin(activity)) return
        dismissMoreOption()
        if (feed.isVideo) {
            val url = feed.videoUrl ?: return
            downloadVideo(url)
            return
        }
        val image = selectedImage ?: return
        if (feed.isNeedShareBeforeDownload) {
            ShareImageActivity.start(activity, image, feed)
        } else {
            downloadImage(feed, image)
        }
    }

    /**
     * The share sheet's download of a video work: false when nothing started (no video, or login
     * opened instead).
     */
    fun saveVideo2(v: View, url: String): Boolean {
        if (url.isEmpty()) return false
        if (requireLogin(activityOf(v) ?: return false)) return false
        downloadVideo(url)
        return true
    }

    /**
     * The share sheet's download of the picture on screen: saved, or first shared where the work
     * asks for it; false when login opened instead.
     */
    fun onSaveImageClick(v: View, image: ImageData): Boolean {
        val feed = feedData ?: return false
        val activity = activityOf(v) ?: return false
        if (requireLogin(activity)) return false
        selectedImage = image
        if (feed.isNeedShareBeforeDownload) {
            ShareImageActivity.start(activity, image, feed)
        } else {
            downloadImage(feed, image)
        }
        return true
    }

    /** The activity a view belongs to, also for a view of a dialog (whose context wraps it). */
    private fun activityOf(v: View): Activity? {
        var context = v.context
        while (context !is Activity) context = (context as? android.content.ContextWrapper)?.baseContext ?: return null
        return context
    }

    /** The create button ("二创"): makes a work of the one on screen and opens the editor on it. */
    fun showMoreOptionFromMenu(activity: Activity) {
        if (requireLogin(activity)) return
        loadFeedDetailFromActivity(activity)
    }

    fun loadFeedDetailFromActivity(activity: Activity) {
        val feed = feedData ?: return
        val sourceData = when (val detail = feed.detail) {
            is MovieInfoData -> creationRepository.createMovieWork(detail)
            is ComicInfoData -> creationRepository.createComicWork(detail)
            is PostData -> {
                val imageList = detail.imageList
                if (imageList != null) {
                    creationRepository.createImageWork(imageList, feed.id, feed.type)
                } else {
                    Observable.error<WorksInfo>(IllegalArgumentException("数据异常"))
                }
            }
            is ReleaseContentData -> creationRepository.createWorkFromRelease(detail)
            else -> Observable.error<WorksInfo>(IllegalArgumentException("数据异常"))
        }
        detailDisposable?.dispose()
        loadingLiveData.value = true
        detailDisposable = sourceData.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(Action { loadingLiveData.value = false })
            .subscribe(Consumer {
                AppRouter.openEditor(activity, it, 1)
            }, Consumer {
                ToastUtils.show(ExceptionUtils.getMessage(it, "数据异常"))
            })
    }

    internal fun downloadImage(feed: FeedData, image: ImageData) {
        Logger.debug("ReadRecViewModel", "downloadImage")
        saveLoading.value = true
        downloadDisposable?.dispose()
        val userInfo = feed.userInfo ?: UserProfile.defaultUser()
        downloadDisposable = imageDownloadRepository.buildSharePath(userInfo, image, feed.isOriginal)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate(Action { saveLoading.value = false })
            .subscribe(Consumer { ToastUtils.show("已保存到相册") }, Consumer {
                ToastUtils.show(ExceptionUtils.getMessage(it, "保存失败"))
            })
    }

    private fun downloadVideo(url: String) {
        saveLoading.value = true
        downloadDisposable?.dispose()
        val target = java.io.File(fileConfig.dcim, System.currentTimeMillis().toString() + ".mp4")
        downloadDisposable = Observable.fromCallable {
            try {
                java.net.URL(url).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
            } catch (e: Exception) {
                target.delete()
                throw e
            }
            target
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate(Action { saveLoading.value = false })
            .subscribe(Consumer { ToastUtils.show("已保存到相册") }, Consumer {
                ToastUtils.show(ExceptionUtils.getMessage(it, "保存失败"))
            })
    }

    fun deleteFeed() {
        val feed = feedData ?: return
        loadingLiveData.value = true
        deleteDisposable = creationRepository.removeWork(feed.id, feed.type)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(Action { loadingLiveData.value = false })
            .subscribe(Consumer { deleteResult.value = it }, Consumer {
                ToastUtils.show(ExceptionUtils.getMessage(it, "删除失败"))
            })
    }

    override fun onCleared() {
        detailDisposable?.dispose()
        downloadDisposable?.dispose()
        deleteDisposable?.dispose()
        copperTask.cancelTasks()
        super.onCleared()
    }
}
