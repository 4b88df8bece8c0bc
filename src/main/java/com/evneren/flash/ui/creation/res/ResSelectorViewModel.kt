/*
 * Backs the resource selector screen. It loads template tabs on creation and turns picked images,
 * a captured bitmap, a recorded video or a chosen feed work into a local work. The result then
 * goes to the publish screen or the editor. The import and select pipelines set loadingState true
 * when they start and false on success or error. Subscriptions are kept in fields and disposed in
 * onCleared. The mapper and consumer classes in this package reach back in through creationRepo,
 * loadingState, searchKeyword, importImages and openPublish.
 */
package com.evneren.flash.ui.creation.res

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.compress.BitmapCompresser
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.data.repository.CreationTemplateRepository
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.model.creation.CreationTemplateTab
import com.evneren.flash.model.creation.WorksInfo
import com.evneren.flash.model.feed.FEED_TYPE_COMIC
import com.evneren.flash.model.feed.FEED_TYPE_EXT_IMAGE
import com.evneren.flash.model.feed.FEED_TYPE_EXT_VIDEO
import com.evneren.flash.model.feed.FEED_TYPE_IMAGE
import com.evneren.flash.model.feed.FEED_TYPE_MOVIE
import com.evneren.flash.model.feed.FEED_TYPE_VIDEO
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.feed.VideoData
import com.evneren.flash.ui.creation.publish.PublishActivity
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.Gallery
import com.evneren.lib.core.utils.ToastUtils
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/**
 * The constructor context is used only by the gallery queries; methods that compress images or
 * open screens take their own context argument.
 */
class ResSelectorViewModel(
        private val context: Context,
        internal val creationRepo: CreationRepository,
        private val resRepo: CreationTemplateRepository,
        private val feedRepo: FeedRepository,
        internal val fileConfig: AppDirectories,
        private val currentUser: UserProfileRepository
) : ViewModel() {

    /**
     * Set true before an import or work load starts, and set false by openPublish, by selectWork's
     * success branch or by an error handler.
     */
    val loadingState = MutableLiveData<Boolean>()
    val templateTabs = MutableLiveData<List<CreationTemplateTab>>()

    private val noticeMessage = MutableLiveData<String>()
    val noticeMessageLive: LiveData<String> = noticeMessage

    private val stepState = MutableLiveData<Int>()
    val stepStateLive: LiveData<Int> = stepState

    private val messageQueue = MutableLiveData<String>()
    private var selectMode: Boolean = false
    /**
     * Only one gallery query runs at a time, because loadLocalImages and loadLocalVideos dispose
     * the previous one before replacing it.
     */
    private var loadDisposable: Disposable? = null
    private var tabsDisposable: Disposable? = null
    var editorDisposable: Disposable? = null
    var extras: Bundle? = null

    val showNavigation = MutableLiveData<Boolean>()

    val searchKeyword = MutableLiveData<String>()

    /**
     * The signed-in user's profile, read once: the selector offers the live tabs to anchors.
     */
    val userInfo = lazy { currentUser.getUserProfile() }

    /**
     * Loads the template tabs as soon as the ViewModel exists. Errors are logged and posted as a
     * notice. The empty error callback on subscribe keeps RxJava from sending the error to its
     * global handler.
     */
    init {
        tabsDisposable = resRepo.getCreationTemplateList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    Logger.errorWithThrowable("ResSelectorViewModel", "loadTemplateTabList", it)
                    noticeMessage.postValue(ExceptionUtils.getMessage(it, "加载失败"))
                }
                .subscribe({ templateTabs.value = it }, {})
    }

    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        showNavigation.postValue(!selectMode)
    }

    /**
     * An empty list only shows a toast and leaves loadingState untouched. Otherwise the paths are
     * compressed into cacheDir, each result becomes an ImageData, and an image work is created and
     * opened in publish.
     */
    fun importImages(context: Context, files: List<String>) {
        if (files.isEmpty()) {
            ToastUtils.toast("没有图片")
            return
        }
        loadingState.postValue(true)
        val compresser = BitmapCompresser.Builder(context)
                .setListener(object : BitmapCompresser.DefaultCompressListener() {
                    override fun onCompressStart(info: BitmapCompresser.CompressInfo) {
                    }

                    override fun onCompressSuccess(info: BitmapCompresser.CompressInfo) {
                        Logger.info("ResSelectorViewModel", "editorLocalImages image compressed :info=${info.toString()}")
                    }
                })
                .addPaths(files)
                .apply { quality = 90 }
                .setOutputDir(fileConfig.cacheDir)
                .build()
        editorDisposable = Observable.just(files)
                .map {
                    // Compression runs inside map, so it runs on the io thread, and its infos are
                    // read right after start returns.
                    compresser.start()
                    val list = mutableListOf<ImageData>()
                    compresser.infos.forEach {
                        // A path with no result file is skipped. For example, three paths with one
                        // failure give two ImageData entries.
                        val file = it.resultPath ?: return@forEach
                        val inFile = Uri.fromFile(file).toString()
                        val inHeight = it.resultHeight
                        val inWidth = it.resultWidth
                        val inPath = file.absolutePath
                        val filePath = Uri.parse(it.originPath).path
                        list.add(ImageData(inFile, inHeight, inWidth, inPath, filePath))
                    }
                    // If nothing compressed, this error ends the chain before any work is created
                    // and reaches doOnError below.
                    if (list.isEmpty()) {
                        throw RuntimeException("图片处理失败")
                    }
                    list
                }
                .flatMap(creationRepo::createImageWork, Int.MAX_VALUE)
                .doFinally {
                    // doFinally runs on completion, error or disposal, so compression is cancelled
                    // however the chain ends.
                    compresser.cancellationSignal.cancel()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    loadingState.postValue(false)
                    Logger.errorWithThrowable("ResSelectorViewModel", "editorLocalImages", it)
                }
                .subscribe({
                    openPublish(context, it)
                }, {})
    }

    /**
     * A captured photo: written as a JPEG (quality 90) into cacheDir, then imported like a picked
     * image.
     */
    fun importBitmap(context: Context, bitmap: Bitmap) {
        val file = File(fileConfig.cacheDir, "capture-${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        importImages(context, listOf(file.absolutePath))
    }

    /**
     * Wraps the recorded file in a VideoData that holds both a file URI and a plain path, with the
     * given size and duration. It then creates a video work and opens publish.
     */
    fun importVideo(context: Context, videoFile: File, width: Int, height: Int, duration: Int) {
        loadingState.postValue(true)
        val videoInfo = videoFile.let {
            val path = Uri.fromFile(it).toString()
            val videoPath = videoFile.toString()
            VideoData(url = "", maxHeight = height, maxWidth = width, videoUrl = path, duration = duration, videoFile = videoPath)
        }
        editorDisposable = creationRepo.createVideoWork(videoInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // Reports the error, toasts and clears the spinner. The empty subscribe error
                    // callback keeps the error from reaching the global handler.
                    CrashReport.postCatchedException(it)
                    ToastUtils.toast("视频处理失败")
                    loadingState.postValue(false)
                }
                .subscribe({
                    openPublish(context, it)
                }, {})
    }

    /**
     * stepState takes the values 0 (reset), 1, 2 and 5 from these methods, and 3 and 4 from the
     * gallery loaders.
     */
    fun showStepFive() {
        stepState.postValue(5)
    }

    fun resetStep() {
        stepState.postValue(0)
    }

    fun showStepOne() {
        stepState.postValue(1)
    }

    fun showStepTwo() {
        stepState.postValue(2)
    }

    /**
     * A work picked from the template tabs: its content is loaded by its type and made into a new
     * local work (the mappers), then it opens in the editor; a failure ends loading with a toast.
     */
    fun selectWork(context: Context, feed: FeedData) {
        loadingState.postValue(true)
        // Movies and comics have their own fetch. Image and video types, external ones included,
        // go through fetchByType, and any other type is treated as release content.
        val content: Observable<Any> = when (feed.type) {
            FEED_TYPE_MOVIE -> feedRepo.fetchGameSingle(feed.id).map(MovieInfoMapper(this, context))
            FEED_TYPE_COMIC -> feedRepo.fetchComic(feed.id).map(ComicInfoMapper(this))
            FEED_TYPE_IMAGE, FEED_TYPE_VIDEO, FEED_TYPE_EXT_IMAGE, FEED_TYPE_EXT_VIDEO ->
                feedRepo.fetchByType(feed.id, feed.type).map(PostDataMapper(this, feed.id, feed.type))
            else -> feedRepo.fetchReleaseContent(feed.id, feed.type).map(ReleaseContentMapper(this))
        }
        // Each mapper returns Any that holds the repository's Observable. The cast lets flatMap
        // subscribe to it, and a non-Observable would fail inside flatMap and reach
        // LoadErrorConsumer.
        @Suppress("UNCHECKED_CAST")
        editorDisposable = content
                .flatMap { it as Observable<WorksInfo> }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    loadingState.postValue(false)
                    AppRouter.openEditor(context, it, 1)
                }, LoadErrorConsumer(this))
    }

    /**
     * Moves to step 3 and, on the io thread, posts the path of the first gallery image to
     * searchKeyword. With no image, the thrown error is swallowed and nothing is posted.
     */
    fun loadLocalImages() {
        stepState.postValue(3)
        loadDisposable?.dispose()
        loadDisposable = Observable.just(1)
                .map { Gallery.MediaQuery.getFirstImage(context) ?: throw IllegalArgumentException("no images") }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    searchKeyword.postValue(it.path)
                    loadDisposable = null
                }, {})
    }

    /**
     * Works like loadLocalImages for videos at step 4, but with no subscribeOn the query runs on
     * the calling thread.
     */
    fun loadLocalVideos() {
        stepState.postValue(4)
        loadDisposable?.dispose()
        loadDisposable = Observable.just(1)
                .map { Gallery.MediaQuery.getFirstVideo(context) ?: throw IllegalArgumentException("no videos") }
                .subscribe({
                    searchKeyword.postValue(it.path)
                    loadDisposable = null
                }, {})
    }

    /**
     * Disposes all three kept subscriptions, so none of them posts to LiveData or starts an
     * activity after the ViewModel is gone.
     */
    override fun onCleared() {
        editorDisposable?.dispose()
        loadDisposable?.dispose()
        tabsDisposable?.dispose()
        super.onCleared()
    }

    /**
     * The shared end of the import paths and WorksInfoPublishConsumer. It clears the spinner and
     * opens publish for the work's id and type, carrying any extras.
     */
    internal fun openPublish(context: Context, workInfo: WorksInfo) {
        loadingState.postValue(false)
        val intent = PublishActivity.createIntent(context, workInfo.workId, workInfo.type, true)
        extras?.let {
            intent.putExtras(it)
        }
        AppRouter.startActivityAnimated(context, intent, 1)
    }

    companion object
}
