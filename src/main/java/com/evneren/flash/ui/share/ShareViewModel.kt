/*
 * Backs a share screen: it draws a poster bitmap from an asset JSON template filled with
 * shareParams, saves images to the gallery, turns a feed item into a work for the editor, checks
 * claim status and deletes works. Results reach the UI through LiveData (posterBitmap,
 * shareResult, deleteResult, successState, loading) and through toasts. Poster rendering and work
 * creation subscribe on the io scheduler. The claim, delete and shareFeed chains observe on the
 * main thread because their handlers set LiveData values directly. onCleared disposes the
 * CompositeDisposable that holds those chains, and also posterDisposable.
 */
package com.evneren.flash.ui.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvario.data_sdk.api.CurrentUser
import com.evneren.flash.R
import com.evneren.flash.config.AppPreferences
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.data.repository.ClaimRepo
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.creation.WorksInfo
import com.evneren.flash.model.feed.ComicInfoData
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.MovieInfoData
import com.evneren.flash.model.feed.PostData
import com.evneren.flash.model.feed.ReleaseContentData
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.Gallery
import com.evneren.flash.utils.TemplateRenderer
import com.evneren.flash.utils.TimeFormatUtils
import com.evneren.lib.core.utils.ToastUtils
import com.evneren.lib.share.ShareException
import com.evneren.lib.share.ShareManager
import com.evneren.lib.share.SharePlatform
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/**
 * context supplies string resources, display metrics, template loading, gallery saves and the
 * editor route.
 */
class ShareViewModel(
    val context: Context,
    val feedRepository: FeedRepository,
    val appPreference: AppPreferences,
    val userRepository: UserRepo,
    val currentUser: CurrentUser,
    private val creationRepository: CreationRepository,
    private val claimRepository: ClaimRepo) : ViewModel() {
    companion object {
        /**
         * Error sink of buildPoster, so poster failures are logged and never shown to the user.
         */
        private val posterLogger = Consumer<Throwable> {
            Log.e("ShareViewModel", "loadSharePoster", it)
        }

        // Turns the URI string of a saved image into its file
        val uriToFile = Function<String, File> {
            val uri = Uri.parse(it)
            File(uri.path)
        }

        /**
         * The file is nullable so that a null result shows the failure text instead of a path.
         */
        val saveResultToast = Consumer<File?> {
            if (it != null) {
                ToastUtils.show("图片已保存到：" + it.absolutePath)
            } else {
                ToastUtils.show("保存失败")
            }
        }

        /**
         * The throwable is ignored, so every save error shows the same text.
         */
        val saveErrorToast = Consumer<Throwable> {
            ToastUtils.show("保存失败")
        }
    }

    /**
     * Each of shareFeed, verifyUnClaim and delete overwrites this with its latest subscription,
     * while disposables keeps all of them for onCleared.
     */
    var disposable: Disposable? = null
    private val disposables = CompositeDisposable()
    var shareText: String? = null
    /**
     * Kept apart from disposables; only the latest buildPoster chain is held here.
     */
    private var posterDisposable: Disposable? = null
    /**
     * Written with postValue because the poster chain delivers on an io thread.
     */
    val posterBitmap = MutableLiveData<Bitmap>()

    /**
     * buildPoster hands this object to the template renderer as its data root, so keys added
     * before that call change the poster.
     */
    val shareParams = JSONObject()
    var isReady = false
    val extras = mutableMapOf<String, String>()
    /**
     * Receives true only on success; a cancel or a failure posts false.
     */
    val shareResult = EventLiveData<Boolean>()
    val deleteResult = MutableLiveData<Boolean>()
    /**
     * Set true when shareFeed or delete starts, and set false when either one ends or fails.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    val successState = MutableLiveData<Boolean>()

    var defaultParams = AbTestRepository.getRecAbTestParams()

    /**
     * Must stay below shareParams, because property initialisers and init blocks run in
     * declaration order.
     */
    init {
        shareParams.putOpt(qrCodeKey, "res://drawable/qrcode")
        shareParams.putOpt("slogan", context.getString(R.string.slogan))
    }

    val shareEnabled = MutableLiveData<Boolean>()

    /**
     * Each callback shows a toast and then uses postValue, which works from any thread.
     */
    val shareListener = object : SharePlatform.ShareListener {
        override fun onShareActionCancel(platform: String?) {
            ToastUtils.show("分享已取消")
            shareResult.postValue(false)
        }

        override fun onShareActionSuccess(platform: String?, extra: HashMap<String, String>?) {
            // A success on the link platform is reported as a copy rather than a share.
            if (platform == "link") {
                ToastUtils.show("已复制")
            } else {
                ToastUtils.show("分享成功")
            }
            shareResult.postValue(true)
        }

        override fun onShareActionFail(platform: String?, code: Int, e: Throwable?) {
            // The message of a ShareException is shown as it is; any other error, or a null one,
            // shows the generic text.
            if (e is ShareException) {
                ToastUtils.show(e.message)
            } else {
                ToastUtils.show("分享失败")
            }
            shareResult.postValue(false)
        }
    }

    private val successStateUpdater = Consumer<Int?> {
        // Comparing an Int? with 1 gives false for null, so a missing status reads as not
        // claimable.
        successState.value = it == 1
    }

    private val deleteErrorHandler = Consumer<Throwable> {
        // Loading is cleared before the toast; ExceptionUtils is given a default text to use.
        _loading.value = false
        ToastUtils.show(ExceptionUtils.getMessage(it, "删除失败"))
    }

    private val deleteResultHandler = Consumer<Boolean> {
        // This sets _loading.value directly, which requires the main thread, so delete observes on
        // it.
        _loading.value = false
        deleteResult.postValue(it)
    }

    // Publishes the poster from its file when the file already exists
    private val cachedPosterLoader = Function<File, File> {
        // If the file is missing, nothing is posted and the file passes through, so the render
        // step still creates it.
        if (it.exists()) {
            val bitmap = BitmapFactory.decodeFile(it.absolutePath)
            posterBitmap.postValue(bitmap)
        }
        it
    }

    // Renders the poster and writes it as JPEG into the given file
    private fun posterFileRenderer(file: File) = Function<File, Observable<Bitmap>> {
        // The JPEG, at quality 90 of 100, is written in doOnNext before the bitmap reaches the
        // subscriber, so the file already holds the new poster when posterBitmap updates.
        renderPoster(shareParams).doOnNext { bitmap ->
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }

    private val posterBitmapUpdater = Consumer<Bitmap> {
        posterBitmap.postValue(it)
    }

    // Saves the poster to the gallery under a name made from the current time
    val posterSaver = Function<Bitmap, String> {
        val name = TimeFormatUtils.getFileNameFormat().format(System.currentTimeMillis())
        // The !! turns a null from saveImageToAlbum into a NullPointerException, which an Rx chain
        // sends to its error consumer.
        Gallery.MediaQuery.saveImageToAlbum(context, it, name)!!
    }

    /**
     * Shows the poster cached in [file] at once, if there is one, then renders it anew from
     * shareParams into the file and shows that. Failures are only logged.
     */
    fun buildPoster(file: File) {
        // The subscriber has no observeOn and runs on io, and it may post twice: first the cached
        // file, then the fresh render.
        posterDisposable = Observable.just(file)
            .subscribeOn(Schedulers.io())
            .map(cachedPosterLoader)
            .flatMap(posterFileRenderer(file))
            .subscribe(posterBitmapUpdater, posterLogger)
    }

    /**
     * The default RGB_565 has no alpha channel; a caller who needs transparency must pass a config
     * such as ARGB_8888.
     */
    fun renderPoster(
        root: JSONObject,
        config: Bitmap.Config = Bitmap.Config.RGB_565
    ): Observable<Bitmap> {
        // Wrapping the asset name in Observable.just defers loading and drawing until
        // subscription, which happens on io.
        return Observable.just("app_share_poster.json").map(Function<String, Bitmap> {
            val dm = context.resources.displayMetrics
            val width = dm.widthPixels
            val renderer = TemplateRenderer(context, root)
            renderer.loadFromAssets(it)
            // Template units are scaled by density / 2. For example, at density 3.0 a template 720
            // wide becomes 1080 pixels wide.
            val scale = context.resources.displayMetrics.density / 2
            val w = (renderer.getWidth() * scale).toInt()
            // A template without a height reads as 0, which the check below rejects.
            val height = renderer.template.optInt("height", 0)
            val h = (height * scale).toInt()
            if (w <= 0 || h <= 0)
                throw IllegalArgumentException("图片尺寸必须大于0")

            val bitmap = Bitmap.createBitmap(w, h, config)
            // Parts of an RGB_565 bitmap that the template leaves undrawn come out white; other
            // configs keep their initial pixels.
            if (config == Bitmap.Config.RGB_565)
                bitmap.eraseColor(Color.WHITE)
            val canvas = Canvas(bitmap)
            // After scaling, the renderer draws in template units.
            canvas.scale(scale, scale)
            renderer.draw(canvas)
            bitmap
        }).subscribeOn(Schedulers.io())
    }

    fun shareFeed(feedData: FeedData) {
        val detail = feedData.detail
        _loading.value = true
        // A post with both images and a video becomes an image work, because imageList is checked
        // first. A post with neither, or any other detail type, fails with an error.
        val createWork = when (detail) {
            is ReleaseContentData -> creationRepository.createWorkFromRelease(detail)
            is PostData -> when  {
                detail.imageList != null -> creationRepository.createImageWork(
                    detail.imageList!!,  feedData.id, feedData.type)
                detail.video != null -> creationRepository.createVideoWork(
                    detail.video!!, feedData.id, feedData.type)
                else -> Observable.error<WorksInfo>(IllegalArgumentException("数据异常"))
            }
            is ComicInfoData -> creationRepository.createComicWork(detail)
            is MovieInfoData -> creationRepository.createMovieWork(detail)
            else -> Observable.error<WorksInfo>(IllegalArgumentException("数据异常"))
        }
        // doOnError clears loading on the main thread, and the success consumer clears it itself.
        disposable = createWork.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { _loading.value = false }
            .subscribe(Consumer {
                _loading.value = false
                AppRouter.openEditor(context, it, 1, 8)
            }, Consumer<Throwable> {
                ToastUtils.show(ExceptionUtils.getMessage(it, "分享失败"))
            })
            .also { disposables.add(it) }
    }

    /**
     * Asks whether [feedData] may still be claimed; the status (1 = yes) lands in successState.
     */
    fun verifyUnClaim(feedData: FeedData) {
        // There is no subscribeOn, so the request runs on the calling thread unless the repository
        // sets its own scheduler.
        disposable = claimRepository.getWorkClaimStatus(feedData.id, feedData.type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(successStateUpdater, Consumer<Throwable> {
                Log.e("ShareViewModel", "verifyUnClaim", it)
            })
            .also { disposables.add(it) }
    }

    /**
     * Deletes [feedData], one's own work; the outcome lands in deleteResult, a failure in a toast.
     */
    fun delete(feedData: FeedData) {
        _loading.value = true
        // As in verifyUnClaim, the repository decides the work thread.
        disposable = creationRepository.removeWork(feedData.id, feedData.type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(deleteResultHandler, deleteErrorHandler)
            .also { disposables.add(it) }
    }

    /**
     * All subscriptions are disposed so callbacks stop touching LiveData after the screen is
     * gone.
     */
    public override fun onCleared() {
        // After dispose, any later add to disposables is disposed at once.
        disposables.dispose()
        // posterDisposable is never added to disposables, so it is disposed separately.
        posterDisposable?.dispose()
        super.onCleared()
    }
}
