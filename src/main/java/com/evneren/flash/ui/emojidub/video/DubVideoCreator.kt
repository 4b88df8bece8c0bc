/*
 * Turns locally stored dub results into published videos, handling one result at a time. `start`
 * subscribes to user-profile changes and network changes; both lead to `checkResults`, which loads
 * pending results into a set. `processNext` then drains that set serially. Each result passes
 * through `generateVideo` (merge the audio, render one frame per clip, compose, mux),
 * `uploadVideo`, `publishVideo` and `saveWorkInfo`. Every stage skips itself when the result
 * already holds its output, and saves the result after it runs, so an interrupted result resumes
 * at the stage it reached. When a load finds nothing left, `onComplete` fires; the companion's
 * `startDubService` schedules a job or starts a service to host the work.
 */
package com.evneren.flash.ui.emojidub.video

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Build
import android.os.CancellationSignal
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.schedulers.Schedulers
import cn.almenex.audio.AudioUtil
import cn.almenex.audio.jni.WavOutFile
import cn.almenex.common.network.NetType
import cn.almenex.common.network.NetTypeListener
import cn.almenex.common.network.NetworkMonitor
import cn.almenex.common.utils.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.data.repository.DubResultRepository
import com.evneren.flash.model.creation.ReleaseWorkForm
import com.evneren.flash.model.emojidub.DubAudio
import com.evneren.flash.model.emojidub.DubResult
import com.evneren.flash.data.upload.Uploader
import com.evneren.flash.data.upload.UploaderProvider
import com.evneren.flash.data.upload.QiniuUploader
import com.evneren.flash.utils.media.VideoMuxer
import com.qiniu.pili.droid.shortvideo.PLComposeItem
import com.qiniu.pili.droid.shortvideo.PLMediaFile
import com.qiniu.pili.droid.shortvideo.PLShortVideoComposer
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener
import java.io.File
import java.lang.ref.SoftReference
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

/**
 * Keeps its queue and flags in fields changed from main-thread callbacks, so all pipeline steps
 * take the creator explicitly and share one instance's state.
 */
class DubVideoCreator(
    private val context: Context,
    private val dubRepo: DubResultRepository,
    private val fileConfig: AppDirectories,
    private val uploaderManager: UploaderProvider,
    private val creationRepo: CreationRepository,
    private val currentUser: UserProfileRepository
) {
    /**
     * Holds the load and processing subscriptions. `finishLoad` clears it, which disposes
     * in-flight chains and so runs their dispose hooks (cancel the merge, delete temp files,
     * cancel the upload).
     */
    internal val disposables = CompositeDisposable()
    /**
     * Pending results. As a set, a result loaded again while still queued is kept once, according
     * to `DubResult`'s `equals`; `mutableSetOf` keeps insertion order, so `processNext` takes the
     * oldest first.
     */
    private val resultSet = mutableSetOf<DubResult>()
    /**
     * True from `checkResults` until `notifyComplete`, a load error or `finishLoad`; it stops
     * overlapping triggers from starting a second load.
     */
    internal var running = false
    /**
     * True while `processNext` is draining the set, so a load finishing meanwhile only adds to the
     * set and lets the running drain pick the items up.
     */
    internal var processing = false

    /**
     * Only the first load of this instance passes `true` to `loadDubResults`.
     */
    private var firstLoad = true

    /**
     * Invoked by `notifyComplete` when a load returns nothing to process.
     */
    var onComplete: (() -> Unit)? = null

    /**
     * Reused 480×480 frame for `createComposeItem`; held softly, so it can be reclaimed under
     * memory pressure and is then recreated on the next call.
     */
    private var cachedBitmap: SoftReference<Bitmap>? = null

    /**
     * With no profile subscription, or an invalid user, subscribes afresh (the setter disposes any
     * old one) and registers the network listener. Each non-Refresh change then either starts a
     * check or, for an invalid profile, drops all work through `finishLoad`.
     */
    fun start() {
        if (userDisposable == null || !isCurrentUserValid()) {
            userDisposable =
                UserProfileRepository.observeAll(currentUser).filter { it.action != UserProfileRepository.Refresh }
                    .subscribe { change ->
                        if (change.userProfile.isValid) {
                            checkResults()
                        } else {
                            finishLoad(this)
                        }
                    }
            NetworkMonitor.register(resultListener)
        } else {
            // A subscription exists and the user is valid, so check immediately.
            checkResults()
        }
    }

    private fun checkResults() {
        if (!isCurrentUserValid()) return
        // A load or drain is already active; it will reload on its own once the set is drained.
        if (running) {
            Logger.d(TAG, "checkResults: 正在处理中，返回")
            return
        }
        running = true
        loadResults()
    }

    private fun loadResults() {
        // Captured before the reset so only the very first call sends `true`.
        val localFirstLoad = firstLoad
        if (firstLoad) {
            firstLoad = false
        }
        Logger.d(TAG, "loadResult")
        dubRepo.loadDubResults(localFirstLoad)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { error -> Logger.errorWithThrowable(TAG, "loadResult", error) }
            .subscribe({ results ->
                Logger.debug(TAG, "loadResult:${results.size}")
                resultSet.addAll(results)
                // If a drain is running, these new items are reached on its next iteration.
                // Otherwise an empty set ends the cycle through `notifyComplete`, which clears
                // `running`.
                if (!processing) {
                    if (resultSet.isEmpty()) {
                        notifyComplete(this)
                    } else {
                        processNext(this)
                    }
                }
            }, { running = false }).also {
                disposables.add(it)
            }
    }

    /**
     * Takes one result, removes it from the set before processing, and recurses from
     * `doOnTerminate`, so results run strictly one after another. Success and error both move on.
     * An empty set clears `processing` and reloads: for example, one queued item is processed, the
     * set empties, `loadResults` runs, and an empty reply ends with `notifyComplete`.
     */
    private fun processNext(creator: DubVideoCreator) {
        creator.processing = true
        Logger.d(TAG, "processNext")
        val iterator = creator.resultSet.iterator()
        if (iterator.hasNext()) {
            val result = iterator.next()
            iterator.remove()
            Logger.d(TAG, "process: 开始处理${result.roomId}")
            result.processDubResult(creator)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { error ->
                    Logger.errorWithThrowable(TAG, "processNext error", error)
                    // Persists whatever the failed stages changed on the result (`errorCount`,
                    // paths, url); the save's own outcome is ignored.
                    DubResultRepository.saveResult(result).subscribe({ }, { })
                }
                .doOnTerminate {
                    Logger.d(TAG, "processNext:doOnTerminate")
                    // Runs on the main thread because of the `observeOn` above, so the set and
                    // flags are touched there.
                    processNext(creator)
                }
                .subscribe({ }, { })
                .also {
                    creator.disposables.add(it)
                }
        } else {
            Logger.d(TAG, "processNext:no more result")
            creator.processing = false
            loadResults()
        }
    }

    /**
     * Picks the work for one result. An existing `contentId` means it is already published, so
     * only the link is saved and the record deleted. More than six failures skips the result (7 is
     * skipped, 6 still runs). No audios, or an empty list, also yields `false`.
     */
    private fun DubResult.processDubResult(creator: DubVideoCreator): Observable<Boolean> {
        return when {
            //如果已经发布了，就清除本地游戏对象
            contentId.isNotEmpty() -> {
                Logger.d(TAG, "processDubResult: $roomId 已经发布过了,contentId=$contentId")
                saveWorkInfo(creator, this)
            }

            errorCount > 6 -> {
                Observable.just(false)
            }

            else -> {
                // For an empty list the `let` returns null, so the elvis falls back to
                // `just(false)`. `Int.MAX_VALUE` is flatMap's concurrency limit; each stage emits
                // once.
                dubAudios?.let { dubAudios ->
                    if (dubAudios.isNotEmpty()) {
                        //合成视频
                        generateVideo(creator, this, dubAudios)
                            .flatMap(
                                { result -> uploadVideo(creator, result) },
                                Int.MAX_VALUE
                            )
                            .flatMap(
                                { result -> publishVideo(creator, result) },
                                Int.MAX_VALUE
                            )
                            .flatMap(
                                { result -> saveWorkInfo(creator, result) },
                                Int.MAX_VALUE
                            )
                    } else null
                } ?: Observable.just(false)
            }
        }
    }

    /**
     * Reuses an existing video file. Otherwise it zips the merged audio with the rendered frames,
     * composes the frames into `<video>.tmp`, muxes that with the audio into the final path,
     * stores the path and saves the result.
     */
    private fun generateVideo(
        creator: DubVideoCreator,
        result: DubResult,
        dubAudios: List<DubAudio>
    ): Observable<DubResult> {
        Logger.d(TAG, "generateVideo+")
        if (!(result.videoFile.isNotEmpty() && File(result.videoFile).exists())) {
            val videoFile =
                    File(creator.fileConfig.dubGameDir, "dub_video_${result.uid}_${result.roomId}.mp4").absolutePath
            val audioFile = mergeAudios(creator, result, dubAudios)
            val composeItems = prepareComposeItems(creator, dubAudios)
            return Observable.zip(
                audioFile,
                composeItems,
                BiFunction<File, List<PLComposeItem>, ComposeData> { file, items ->
                    ComposeData(file.absolutePath, items, "$videoFile.tmp")
                }
            ).flatMap({ data ->
                VideoComposeObservable(creator.context, data)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .map {
                        // `it` is the temporary silent video; the muxed output goes to the final
                        // `.mp4` path.
                        VideoMuxer.mux(it, data.audioFile, videoFile)
                        videoFile
                    }
                    .subscribeOn(Schedulers.io())
                    .doOnError {
                        // Any compose or mux failure bumps `errorCount`. That counter drives the
                        // `> 6` skip and forces `mergeAudios` to rebuild.
                        result.errorCount = result.errorCount + 1
                        DubResultRepository.saveResult(result).subscribe({ }, { })
                    }
                    .map { path ->
                        result.videoFile = path
                        result
                    }
                    .flatMap(
                        { DubResultRepository.saveResult(it) },
                        Int.MAX_VALUE
                    )
            }, Int.MAX_VALUE)
        } else {
            Logger.d(TAG, "generateVideo-:视频已经生成过了")
            return Observable.just(result)
        }
    }

    /**
     * Builds one image clip per audio with a positive duration. `createComposeItem` blocks on
     * Glide, hence `io`. Only the input's index 0 gets a zero transition; if that clip has zero
     * duration, it is skipped and every kept clip keeps 250 ms.
     */
    private fun prepareComposeItems(
        creator: DubVideoCreator,
        dubAudios: List<DubAudio>
    ): Observable<List<PLComposeItem>> {
        Logger.d(TAG, "prepareComposeItems:${dubAudios.toString()}")
        return Observable.just(dubAudios).map<List<PLComposeItem>> { audios ->
            mutableListOf<PLComposeItem>().apply {
                dubAudios.forEachIndexed { index, audio ->
                    if (audio.duration > 0L) {
                        val item = creator.createComposeItem(audio)
                        if (index == 0) {
                            item.setTransitionTimeMs(0L)
                        }
                        add(item)
                    }
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .doOnError {
                Logger.errorWithThrowable(TAG, "prepareComposeItems", it)
            }
    }

    /**
     * Reuses an existing audio file only while `errorCount` is 0, so any earlier failure forces a
     * fresh merge. A single clip is copied; several are merged into a temp WAV that can be
     * cancelled by `signal`. That WAV is then converted. If the conversion produces no file, the
     * rename fails or it throws, the WAV itself is renamed to the `.m4a` name.
     */
    private fun mergeAudios(
        creator: DubVideoCreator,
        result: DubResult,
        dubAudios: List<DubAudio>
    ): Observable<File> {
        Logger.d(TAG, "mergeAudios:合并音频")
        val audioFile =
            File(creator.fileConfig.dubGameDir, "dub_audio_${result.uid}_${result.roomId}.m4a")
        if (audioFile.exists() && result.errorCount == 0) {
            return Observable.just(audioFile)
        }
        val tempWavFile =
            File(creator.fileConfig.dubGameDir, "dub_audio_${result.uid}_${result.roomId}.wav.tmp")
        val signal = CancellationSignal()
        return Observable.just(dubAudios)
            .map { audios ->
                tempWavFile.delete()
                if (audios.size == 1) {
                    File(audios[0].audioPath).copyTo(tempWavFile, overwrite = true)
                } else {
                    val duration = WavOutFile.mergeSourceFiles(
                        audios.map { it.audioPath }.toTypedArray(),
                        tempWavFile.absolutePath,
                        signal
                    )
                    Logger.debug(TAG, "mergeAudios:dur=$duration")
                }
                //转成m4a
                val targetFile = "${audioFile.absolutePath}.tmp.m4a"
                try {
                    AudioUtil.convertWavToMp3(tempWavFile.absolutePath, targetFile)
                    val m4aFile = File(targetFile)
                    if (!m4aFile.exists() || !m4aFile.renameTo(audioFile)) {
                        tempWavFile.renameTo(audioFile)
                    }
                } catch (ex: Exception) {
                    Logger.errorWithThrowable(TAG, "mergeAudios:convert to m4a failed", ex)
                    tempWavFile.renameTo(audioFile)
                }
                audioFile
            }
            .subscribeOn(Schedulers.io())
            .doOnDispose {
                tempWavFile.delete()
                signal.cancel()
            }
            .doOnError {
                Logger.errorWithThrowable(TAG, "mergeAudios", it)
                tempWavFile.delete()
                audioFile.delete()
            }
    }

    /**
     * Skips when `videoUrl` is already set. The key includes the current time, so every attempt
     * uploads to a new key. On success the key, not a full URL, is stored in `videoUrl`, and the
     * result is saved.
     */
    private fun uploadVideo(
        creator: DubVideoCreator,
        result: DubResult
    ): Observable<DubResult> {
        Logger.d(TAG, "uploadVideo+")
        if (result.videoUrl.isNotEmpty()) {
            Logger.d(TAG, "uploadVideo+:已经上传过了：${result.videoUrl}")
            return Observable.just(result)
        }
        val videoKey =
            "user/${result.uid}/dub_game/${result.roomId}-${System.currentTimeMillis()}.mp4"
        // A one-slot list lets the `create` lambda hand the upload's cancel handle to
        // `doOnDispose`.
        val holder = arrayListOf<Uploader.Cancellable?>(null)
        return Observable.create<DubResult> { emitter ->
            holder[0] =
                    creator.uploaderManager.videoUploader().upload(File(result.videoFile), videoKey, object : Uploader.UploadListener {
                        override fun onUploadSuccess(key: String, data: Any) {
                            Logger.d(TAG, "uploadVideo+:上传成功")
                            result.videoUrl = key
                            emitter.onNext(result)
                            emitter.onComplete()
                        }

                        override fun onUploadProgress(key: String, data: Any, progress: Float) {
                        }

                        override fun onUploadFailed(ex: QiniuUploader.UploadException) {
                            Logger.errorWithThrowable(TAG, "uploadVideo+:上传失败", ex)
                            // Cleared so the next run uploads again rather than publishing without
                            // a url.
                            result.videoUrl = ""
                            emitter.onError(ex)
                        }
                    })
        }
            .flatMap(
                { DubResultRepository.saveResult(it) },
                Int.MAX_VALUE
            )
            .doOnDispose {
                holder[0]?.cancel()
            }
    }

    /**
     * Skips when `contentId` is set. Otherwise it publishes a form whose video and title-image
     * JSON come from the result's thumb, size, url and duration, with a random title and
     * description from the pools below. The returned feed id is stored and saved, so later runs go
     * straight to `saveWorkInfo`.
     */
    private fun publishVideo(creator: DubVideoCreator, result: DubResult): Observable<DubResult> {
        Logger.info(TAG, "publishVideo+:发布作品")
        if (result.contentId.isNotEmpty()) {
            Logger.info(TAG, "publishVideo+:发布过了：contentId=${result.contentId}")
            return Observable.just(result)
        }
        return creator.creationRepo.publishWork(
            ReleaseWorkForm().apply {
                type = 12
                createType = 2
                videoList = JSONObject().apply {
                    put("u", result.thumb)
                    put("w", result.width)
                    put("h", result.height)
                    put("v", result.videoUrl)
                    put("l", result.duration)
                }.toString()
                title = dubTitles.random()
                desc = dubDescriptions.random()
                titleImage = JSONObject().apply {
                    put("u", result.thumb)
                    put("w", result.width)
                    put("h", result.height)
                }.toString()
                isOpen = 0
            },
            ""
        )
            .flatMap(
                { newFeed ->
                    result.contentId = newFeed.id
                    Logger.info(TAG, "publishVideo+:发布成功contentId=${result.contentId}")
                    DubResultRepository.saveResult(result)
                },
                Int.MAX_VALUE
            )
            .doOnError { error ->
                Logger.errorWithThrowable(TAG, "publishVideo", error)
            }
    }

    /**
     * Acts only on results owned by the current user; others emit `false` and the record stays.
     * For owned results it saves the room-to-content link, then deletes the local record and emits
     * the delete's value.
     */
    private fun saveWorkInfo(creator: DubVideoCreator, result: DubResult): Observable<Boolean> {
        Logger.info(TAG, "saveWorkInfo+:保存作品与游戏关联")
        if (creator.currentUser.getUserProfile().userId != result.uid) {
            return Observable.just(false)
        }
        return creator.dubRepo.saveWorkInfo(result.roomId, result.contentId)
            .flatMap(
                {
                    Logger.info(TAG, "saveWorkInfo:保存成功，准备删除记录")
                    dubRepo.deleteResult(result.roomId)
                },
                Int.MAX_VALUE
            )
            .doOnNext { Logger.info(TAG, "saveWorkInfo-:删除记录成功") }
            .doOnError { Logger.errorWithThrowable(TAG, "saveWorkInfo", it) }
    }

    /**
     * Renders one 480×480 JPEG frame: a white background, the clip image fitted and centred, and a
     * watermark in the bottom-right. Glide's `submit().get()` blocks, and Glide rejects it on the
     * main thread, so callers must be on a background thread.
     */
    private fun createComposeItem(audio: DubAudio): PLComposeItem {
        val bitmap = Glide.with(context)
            .asBitmap()
            .load(audio.imageUrl)
            .override(COMPOSE_SIZE, COMPOSE_SIZE)
            .transform(CenterInside())
            .submit()
            .get()
        val output = cachedBitmap?.get() ?: Bitmap.createBitmap(
            COMPOSE_SIZE,
            COMPOSE_SIZE,
            Bitmap.Config.RGB_565
        ).apply {
            cachedBitmap = SoftReference(this)
        }
        // `-0x1` is opaque white in ARGB; the fill wipes the previous clip from the reused bitmap.
        output.eraseColor(-0x1)
        val canvas = Canvas(output)

        // Fits and centres the loaded image. For example, a 480×240 image gives scale min(1, 2) =
        // 1 and bounds (0, 120)–(480, 360).
        val scale = Math.min(COMPOSE_SIZE / bitmap.width.toFloat(), COMPOSE_SIZE / bitmap.height.toFloat())
        val newWidth = bitmap.width * scale
        val newHeight = bitmap.height * scale
        val left = (COMPOSE_SIZE - newWidth) / 2
        val top = (COMPOSE_SIZE - newHeight) / 2
        val bounds = RectF(left, top, left + newWidth, top + newHeight)
        canvas.drawBitmap(bitmap, null, bounds, null)
        val mask = Glide.with(context)
            .asBitmap()
            .load("file:///android_asset/img_dub_video_watermask.png")
            .submit()
            .get()
        // A 99.84×26.88 box placed at (370.56, 441.6) ends at (470.4, 468.48), inside the
        // bottom-right of the 480 canvas.
        bounds.set(0F, 0F, 99.84F, 26.88F)
        bounds.offsetTo(370.56F, 441.6F)
        canvas.drawBitmap(mask, null, bounds, null)

        // A random name gives each clip its own file, even for repeated images.
        val imageFile =
            File(fileConfig.photoDir.value, "dub_${UUID.randomUUID()}.jpg")
        imageFile.outputStream().use {
            output.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        // The frame stays on screen for the clip's audio duration; `prepareComposeItems` zeroes
        // the transition of the first clip.
        return PLComposeItem(imageFile.absolutePath).apply {
            setDurationMs(audio.duration)
            setTransitionTimeMs(250)
        }
    }

    //替换时先释放旧的订阅
    internal var userDisposable: Disposable? = null
        set(value) {
            field?.dispose()
            field = value
        }

    /**
     * Reacts only when connectivity returns from `NONE` to another type, which lets work stalled
     * offline resume.
     */
    internal val resultListener: NetTypeListener = object : NetTypeListener {
        override fun onNetTypeChanged(netType: NetType, oldNetType: NetType) {
            if (oldNetType == NetType.NONE) {
                if (netType != oldNetType) {
                    checkResults()
                }
            }
        }
    }

    private fun isCurrentUserValid(): Boolean = currentUser.getUserProfile().isValid

    /**
     * Input for one composition: the merged audio path, the frame clips and the temporary video
     * path the composer writes.
     */
    data class ComposeData(
        val audioFile: String,
        val items: List<PLComposeItem>,
        val videoFile: String
    )

    /**
     * Emits the composed file path once per subscription. Fields are overwritten on each
     * subscribe, so one instance serves one subscriber at a time. Disposal cancels composing. Once
     * progress passes 0.99, a timer of twice the elapsed time plus 5 s is armed; for example, 20 s
     * elapsed gives 45 s. If success has not arrived by then, `onTimeout` settles the result.
     */
    class VideoComposeObservable(
        private val context: Context,
        private val data: ComposeData
    ) : Observable<String>() {

        private var observer: Observer<in String>? = null
        private var composer: PLShortVideoComposer? = null
        private var saveDisposable: Disposable? = null

        @Volatile
        private var startTime = 0L
        private var timeoutDisposable: Disposable? = null
        @Volatile
        private var timedOut = false

        /**
         * One-shot disposal built on `DisposableHelper`: only the first `dispose` cancels the
         * composer, and later calls do nothing. It is stored as `timeoutDisposable` so the
         * listener can tell whether downstream has gone.
         */
        private class ComposeDisposable(
            private val composer: PLShortVideoComposer
        ) : Disposable, AtomicReference<Disposable>() {
            override fun isDisposed() = DisposableHelper.isDisposed(get())

            override fun dispose() {
                if (DisposableHelper.dispose(this)) {
                    composer.cancelComposeImages()
                }
            }
        }

        /**
         * `onSubscribe` is called before starting, so a subscriber that disposes right away
         * prevents `composeImages` from running. Hardware encoding is turned off. A refused start
         * is reported as error code -1.
         */
        override fun subscribeActual(observer: Observer<in String>) {
            val composer = PLShortVideoComposer(context).apply {
                this@VideoComposeObservable.composer = this
            }
            val disposable = ComposeDisposable(composer).apply {
                this@VideoComposeObservable.timeoutDisposable = this
            }
            this@VideoComposeObservable.observer = observer
            val setting = PLVideoEncodeSetting(context)
            setting.setHWCodecEnabled(false)
            startTime = System.currentTimeMillis()
            observer.onSubscribe(disposable)
            if (this.timeoutDisposable?.isDisposed != true) {
                if (!composer.composeImages(
                        data.items,
                        null,
                        true,
                        data.videoFile,
                        setting,
                        SaveListener()
                    )
                ) {
                    observer.onError(VideoSaveException(-1))
                }
            }
        }

        inner class SaveListener : PLVideoSaveListener {
            /**
             * Emits `CancelException` only when neither the timeout nor a dispose caused the
             * cancel, because the timeout has already reported and a disposed subscriber expects
             * nothing.
             */
            override fun onSaveVideoCanceled() {
                saveDisposable?.dispose()
                Logger.d(TAG, "generateVideo-：onSaveVideoCanceled已取消")
                if (!timedOut && timeoutDisposable?.isDisposed != true) {
                    observer?.onError(CancelException())
                }
            }

            override fun onProgressUpdate(percentage: Float) {
                Logger.debug(TAG, "generateVideo progress=$percentage")
                // The subscriber is gone, so the composer is stopped instead of finishing unused
                // work.
                if (timeoutDisposable?.isDisposed == true) {
                    composer?.cancelComposeImages()
                    return
                }
                // Each update past 0.99 replaces the timer with one based on the newly measured
                // elapsed time.
                if (percentage > 0.99) {
                    val time = System.currentTimeMillis() - startTime
                    saveDisposable?.dispose()
                    //此处超时取消时间为生成视频耗时的2倍时间+5秒
                    saveDisposable =
                            Observable.timer(
                                time * 2 + 5000,
                                TimeUnit.MILLISECONDS
                            ).subscribe { interval ->
                                onTimeout(interval)
                            }
                }
            }

            override fun onSaveVideoSuccess(filePath: String?) {
                Logger.d(TAG, "generateVideo-：onSaveVideoSuccess：${filePath.toString()}")
                // Drops the pending timer so `onTimeout` cannot emit a second result.
                saveDisposable?.dispose()
                if (filePath != null) {
                    observer?.onNext(filePath)
                    observer?.onComplete()
                } else {
                    observer?.onError(
                        VideoSaveException(
                            0,
                            "未知错误"
                        )
                    )
                }
            }

            override fun onSaveVideoFailed(errorCode: Int) {
                saveDisposable?.dispose()
                Logger.d(TAG, "generateVideo-：onSaveVideoFailed：${errorCode.toString()}")
                observer?.onError(VideoSaveException(errorCode))
            }
        }

        /**
         * Marks the timeout so the cancel callback it triggers stays silent. It accepts the file
         * only if it exists and has video, a positive duration and a positive width. A probe that
         * throws falls through to `ComposeTimeoutException`, and the media file is released either
         * way.
         */
        private fun onTimeout(interval: Long) {
            val videoFile = data.videoFile
            Logger.debug(TAG, "生成视频超时:$interval ms")
            timedOut = true
            //超时之后，先确保取消了composer
            composer?.cancelComposeImages()
            if (File(videoFile).exists()) {
                try {
                    val mediaFile = PLMediaFile(videoFile)
                    try {
                        if (mediaFile.hasVideo() && mediaFile.durationMs > 0 && mediaFile.videoWidth > 0) {
                            observer?.onNext(videoFile)
                            observer?.onComplete()
                            return
                        }
                    } finally {
                        mediaFile.release()
                    }
                } catch (ex: Exception) {

                }
            }
            observer?.onError(
                ComposeTimeoutException()
            )
        }
    }

    /**
     * Carries the composer's error code: -1 when composing could not start, otherwise the failure
     * code; 0 for a null success path and for both subclasses.
     */
    open class VideoSaveException(val errorCode: Int, message: String = "") :
        RuntimeException(message)

    class CancelException: VideoSaveException(0)

    class ComposeTimeoutException: VideoSaveException(0)

    companion object {
        /**
         * On API 23+ it schedules job id 2, requiring any network; a missing scheduler returns
         * silently and a rejected schedule is only logged. Older versions start `DubGameService`
         * with the generate action.
         */
        fun startDubService(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.d(TAG, "启动服务：DubJobService")
                val builder = JobInfo.Builder(
                    2,
                    ComponentName(context, DubJobService::class.java)
                )
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler
                val result = scheduler?.schedule(builder.build()) ?: return
                if (result == JobScheduler.RESULT_FAILURE) {
                    Logger.e(TAG, "schedule DubJobService failed")
                }
            } else {
                Logger.d(TAG, "启动服务：DubGameService")
                val intent = Intent(context, DubGameService::class.java)
                intent.action = "com.evneren.flash.emojidub.ACTION_GENERATE_VIDEO"
                context.startService(intent)
            }
        }

        /**
         * Clearing disposes every in-flight chain but leaves the container reusable. Resetting
         * both flags lets a later valid user start a fresh cycle.
         */
        private fun finishLoad(creator: DubVideoCreator) {
            creator.disposables.clear()
            creator.running = false
            creator.processing = false
        }

        /**
         * Only `running` needs resetting here; `processNext` has already cleared `processing`
         * before the final load.
         */
        private fun notifyComplete(creator: DubVideoCreator) {
            creator.running = false
            Logger.d(TAG, "onComplete: 处理结束")
            creator.onComplete?.invoke()
        }

        /**
         * Side length in pixels of every composed frame and of the Glide size override.
         */
        private const val COMPOSE_SIZE = 480
        /**
         * Pool for the work title; one entry is picked at random for each publish.
         */
        private val dubTitles = arrayOf(
            "因趣丝听的配音",
            "表情配音，太逗了",
            "世间竟有如此好玩的事情",
            "有趣的表情，灵魂的配音",
            "这是个有趣的配音局",
            "这表情也太逗了，必须配",
            "手速快，抢到了",
            "好玩，好玩，还是好玩",
            "表情加配音，竟能产生美妙的化学反应",
            "台上一分钟，台下十年功",
            "配的不是表情，是有趣的灵魂",
            "抢一图，秀一音",
            "爱上这配音了，再来一局",
            "不得不说，真的好玩",
            "别管好听不好听，点抢就完事了"
        )
        /**
         * Pool for the work description, picked at random for each publish like the titles.
         */
        private val dubDescriptions = arrayOf(
            "Wow，这也太玩好了吧，太上头了。",
            "我说话有点雷，玩起来有点疯。",
            "表情配音好玩.我只有四句话想说.包括这句和前面的两句.我的话说完了。",
            "你可以像猪一样的生活，但你永远都不能像猪那样快乐！",
            "不要迷恋鸽，鸽只是个传说。",
            "我自横刀向天笑，笑完我就去睡觉。",
            "与其混，与其熬，不如来这飙一彪。",
            "在快乐的人群里呆久了，我发现我正常了。",
            "缩短距离的不是美丽容颜，是有灵魂的声音。",
            "内练一口音，外练一手抢。",
            "只想优美转身，不料华丽配音。",
            "琴棋书画不会，表情配音不嫌累。",
            "挺好玩的，这样说的每句话都是有趣的。",
            "这里个个都是人才，声音是带有分辨率的。",
            "逗乐只是瞬间，配音才是永恒。"
        )

        private val TAG = "DubVideoCreator"
    }
}
