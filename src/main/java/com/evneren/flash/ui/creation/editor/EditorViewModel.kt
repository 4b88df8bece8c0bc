/*
 * Drives a voice-recording editor for one works record. loadWorks fetches the record, and
 * initWorksInfo then builds a SectionRecorder whose length limit comes from duration. Recorder
 * callbacks keep segmentStack and several LiveData fields in step with the recorded sections.
 * saveRecordAudio joins the sections into a wav file with the chosen pitch shift, and
 * preparePlayer and playAudioQueue preview audio through a single MediaPlayer. worksInfo is
 * lateinit, so saving, updateAudioFile, updateConfirmEnabled and audioFile must run only after
 * loadWorks has delivered a record. enabledTools holds tool ids and is republished through
 * enabledToolsData whenever it changes.
 */
package com.evneren.flash.ui.creation.editor

import android.content.Context
import android.media.MediaPlayer
import android.os.CancellationSignal
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.almenex.audio.AudioUtil
import cn.almenex.audio.jni.SoundTouch
import cn.almenex.audio.record.AudioRecorder
import cn.almenex.audio.record.SectionRecorder
import cn.almenex.common.utils.Logger
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.data.repository.CreationTemplateRepository
import com.evneren.flash.data.repository.CreationTemplateRepository.CreationListMapper
import com.evneren.flash.video.RecordManager
import com.evneren.flash.model.creation.BackgroundMusicData
import com.evneren.flash.model.creation.WorksInfo
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.SingleEvent
import com.evneren.flash.utils.MixAudioUtils
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.Stack
import kotlin.concurrent.thread

class EditorViewModel(
    private val context: Context,
    val creationRepo: CreationRepository,
    private val resRepo: CreationTemplateRepository
) : ViewModel() {

    /**
     * Set to null when loadWorks subscribes, so observers see no record until the new one arrives.
     */
    private val worksInfoData = MutableLiveData<WorksInfo?>()

    val worksInfoLiveData: LiveData<WorksInfo?> = worksInfoData

    val processingData = MutableLiveData<Boolean>()

    val processing: LiveData<Boolean> = processingData

    val durationData = MutableLiveData<Long>()

    /**
     * Set by recordCallback: 0 when recording starts, 1 when a section starts, 2 when a section is
     * saved, 3 when recording stops.
     */
    val recordStateData = MutableLiveData<SingleEvent<Int>>()

    /**
     * Each value is a fresh copy of segmentStack, holding section durations cut to Int.
     */
    val recordSegmentsData = MutableLiveData<List<Int>>()

    /**
     * Mirrors the recorder's sections: pushed by onSectionStopped and popped by onSectionDeleted.
     * restoreRecord replays both callbacks so this stack stays aligned.
     */
    val segmentStack = Stack<Int>()

    private val recordProgressData = MutableLiveData<Int>()

    val recordProgress: LiveData<Int> = recordProgressData

    private val disposables = CompositeDisposable()

    val singleEvent = EventLiveData<Boolean>()

    var effectType = VoiceEffect.NONE

    val enabledToolsData = MutableLiveData<Set<Int>>()

    /**
     * Tool 1 is added in initWorksInfo for works types 12 and 14, or for type 13 with a non-blank
     * motionJson. Tool 2 is present while an audio file is set, and tool 3 once a background music
     * file arrives.
     */
    val enabledTools = mutableSetOf<Int>()

    val selectedData = MutableLiveData<Int>()

    val indexData = MutableLiveData<Int>()

    val stateData = MutableLiveData<Int>()

    val recordingData = MutableLiveData<Boolean>()

    val recording: LiveData<Boolean> = recordingData

    val previewData = MutableLiveData<Boolean>()

    val preview: LiveData<Boolean> = previewData

    val saveData = MutableLiveData<Boolean>()

    val save: LiveData<Boolean> = saveData

    val canConfirmData = MutableLiveData<Boolean>()

    val backgroundMusicData = MutableLiveData<List<BackgroundMusicData>>()

    val bgmPathData = MutableLiveData<String?>()

    val audioPathData = MutableLiveData<String?>()

    /**
     * Any editType other than 11 to 14 gives an empty string.
     */
    val editName: String
        get() = when (editType) {
            11 -> "photo_edit"
            12 -> "video_edit"
            13 -> "cartoon_edit"
            14 -> "movie_edit"
            else -> ""
        }

    private val recordCallback = object : SectionRecorder.SectionRecorderListener {

        override fun onStopped() {
            recordStateData.value = SingleEvent(3)
        }

        override fun onError(e1: Throwable) {
            Logger.errorWithThrowable("EditorViewModel", "audio record error", e1)
            ExceptionUtils.reportException(e1)
            // A RecordException with a negative code gets the permission toast; every other error
            // gets the generic one.
            if (e1 is AudioRecorder.RecordException && e1.code < 0) {
                ToastUtils.show("应用内录音权限未授权，无法正常录音。")
            } else {
                ToastUtils.show("录音出错")
            }
        }

        override fun onStart() {
            // postValue may be called from any thread; the value reaches observers later on the
            // main thread.
            recordStateData.postValue(SingleEvent(0))
        }

        override fun onSectionDeleted() {
            // The pop is guarded, so a deletion with an empty stack still publishes an empty list
            // and resets progress.
            if (segmentStack.isNotEmpty()) {
                segmentStack.pop()
            }
            recordSegmentsData.postValue(ArrayList<Int>(segmentStack))
            recordProgressData.postValue(0)
        }

        override fun onSectionStopped(duration: Long) {
            // The Long duration is truncated to Int before it is pushed.
            segmentStack.push(duration.toInt())
            recordSegmentsData.postValue(ArrayList<Int>(segmentStack))
            recordProgressData.postValue(0)
        }

        override fun onSectionStarted() {
            recordStateData.value = SingleEvent(1)
        }

        override fun onProgress(duration: Long) {
            recordProgressData.postValue(duration.toInt())
        }

        override fun onSectionSaved() {
            recordStateData.value = SingleEvent(2)
        }
    }

    /**
     * Its records become the scrollData pairs in saveRecordAudio.
     */
    val recordManager: RecordManager by lazy { RecordManager() }

    var recorder: SectionRecorder? = null

    var mediaPlayer: MediaPlayer? = null

    var playbackDisposable: Disposable? = null

    /**
     * Set by the prepared listener and cleared by releasePreview.
     */
    var prepared = false

    /**
     * While true, a prepared player is not started automatically.
     */
    var playPending = false

    var pendingDisposable: Disposable? = null

    var dirty = false

    var editType = 0

    var index = 0

    /**
     * Reading this before loadWorks delivers throws UninitializedPropertyAccessException;
     * hasWorksInfo guards some of the reads.
     */
    lateinit var worksInfo: WorksInfo

    var lastAudioPath: String? = null

    val hasWorksInfo: Boolean
        get() = ::worksInfo.isInitialized

    /**
     * This is the limit given to SectionRecorder. It depends on editType rather than
     * worksInfo.type, so editType must be set before initWorksInfo runs. For example, editType 12
     * with a video duration of 15000 gives 15000L. A missing record or missing video or movie data
     * gives 0.
     */
    val duration: Long
        get() = when (editType) {
            11 -> {
                creationRepo.creationConfig.imageVoiceRecordDurationMs
            }

            12 -> {
                if (!hasWorksInfo) 0L else {
                    val videoData = worksInfo.videoData

                    videoData?.duration?.toLong() ?: 0L
                }
            }

            13 -> creationRepo.creationConfig.comicVoiceRecordDurationMs
            14 -> {
                if (!hasWorksInfo) 0L else {
                    val movieInfo = worksInfo.movieInfo

                    movieInfo?.movieJson?.calcDuration() ?: 0L
                }
            }

            else -> 0L
        }

    val audioFile: String?
        get() {
            return worksInfo.audioFile
        }

    /**
     * 0 while no recorder exists.
     */
    val audioDuration: Long
        get() = recorder?.totalDuration ?: 0

    /**
     * Remembers a startManualRecord call made before the record loaded. initWorksInfo then starts
     * the recorder once, unless it has already started.
     */
    private var startRequested = false

    /**
     * worksInfo is assigned first because duration, updateConfirmEnabled and the later steps all
     * read it.
     */
    private fun initWorksInfo(it: WorksInfo) {
        worksInfo = it
        val audioDir = File(creationRepo.fileConfig.fileDir, "audios")
        if (!audioDir.exists()) {
            audioDir.mkdirs()
        }
        // Any recorder from an earlier load is replaced, not stopped, here.
        recorder = SectionRecorder(
            context,
            audioDir,
            recordCallback,
            duration
        )
        // Observers get the record before the tool set and confirm state are recomputed.
        worksInfoData.value = it
        when {
            it.type == 12 || it.type == 14 -> {
                enabledTools.add(1)
            }

            it.type == 13 -> {
                val comicInfo = it.comicInfo
                if (!comicInfo?.motionJson.isNullOrBlank()) {
                    enabledTools.add(1)
                }
            }
        }
        enabledToolsData.value = enabledTools
        updateConfirmEnabled()
        if (startRequested && recorder?.started != true) {
            recorder?.start()
        }
        durationData.value = duration
    }

    /**
     * The record is handed straight to initWorksInfo. The subscription is kept in disposables and
     * ends in onCleared.
     */
    fun loadWorks(id: String) {
        disposables.add(
            creationRepo.getWorksInfo(id)
                .doOnSubscribe {
                    worksInfoData.value = null
                }
                .subscribe { initWorksInfo(it) }
        )
    }

    /**
     * Wraps restoreRecord as a () -> Unit so it can be passed where a plain callback is expected.
     */
    inner class RestoreRecordAction() : () -> Unit {
        override operator fun invoke() {
            restoreRecord()
        }
    }

    /**
     * Before the record loads, this only sets startRequested; initWorksInfo performs the start
     * later.
     */
    fun startManualRecord() {
        startRequested = true
        if (!hasWorksInfo) {
            return
        }
        recorder?.start()
    }

    fun stopManualRecord() {
        recorder?.let { it.stop() }
    }

    /** Starts a new section unless the recorder is missing or its limit is reached; true when it started. */
    fun startRecording(): Boolean {
        val recorder = recorder ?: return false
        if (recorder.isMaxDurationReached()) {
            return false
        }
        recorder.recorder.start()
        return true
    }

    /** Drops the action waiting behind the progress dialog. */
    fun cancelPendingAction() {
        pendingDisposable?.dispose()
        pendingDisposable = null
        processingData.value = false
    }

    /**
     * If the recorder's sections differ from its snapshot, every current section is popped and
     * reported through onSectionDeleted, then each snapshot entry is pushed and reported through
     * onSectionStopped. For example, current sections [a, b, c] with snapshot [a, b] differ in
     * size, so c, b and a are popped and then a and b are pushed back. If a popped section's file
     * no longer exists, the loop stops early and updated stays false.
     */
    fun restoreRecord() {
        var updated = false
        recorder?.let { recorder ->
            val snapshot = recorder.sectionSnapshot
            if (snapshot != null) {
                // Equal sizes still need the element-by-element check that follows, which uses the
                // entries' equals.
                var updateRequired = snapshot.sections.size != recorder.sections.size
                if (!updateRequired) {
                    for (i in 0 until recorder.sections.size) {
                        if (recorder.sections[i] != snapshot.sections[i]) {
                            updateRequired = true
                            break
                        }
                    }
                }
                if (updateRequired) {
                    // Pop the current sections; once empty, push the snapshot back
                    // (stops early if a popped section's file is missing)
                    do {
                        if (recorder.sections.isEmpty()) {
                            val sections = snapshot.sections.iterator()
                            var duration = 0L
                            while (true) {
                                if (!sections.hasNext()) {
                                    updated = true
                                    break
                                }
                                val entry = sections.next()
                                recorder.sections.push(entry)
                                duration += entry.duration
                                // Reassigned with the running sum, so after the loop totalDuration
                                // equals the sum of the snapshot's durations.
                                recorder.totalDuration = duration
                                recorder.listener.onSectionStopped(entry.duration)
                            }
                            break
                        }

                        val pop = recorder.sections.pop()
                        if (!File(pop.file).exists()) {
                            break
                        }
                        // Subtracting each popped duration brings totalDuration to 0 once the
                        // stack is empty, before the snapshot is replayed.
                        recorder.totalDuration -= pop.duration
                        recorder.listener.onSectionDeleted()
                    } while (true)
                }
            }
        }
        Logger.info("EditorViewModel", "restoreRecord:${updated}")
    }

    fun saveRecordAudio() {
        val recorder = recorder
        if (recorder == null) {
            return
        }
        // With no sections, the saved audio and scroll data are cleared and recording ends without
        // any concat.
        if (recorder.sections.isEmpty()) {
            lastAudioPath = null
            worksInfo.scrollData = null
            updateAudioFile(null)
            recordingData.value = false
            return
        }
        processingData.value = true

        // dir is null without a record; File with a null parent resolves the name on its own.
        val dir = if (hasWorksInfo) creationRepo.getWorkDir(worksInfo.workId) else null
        val path: String =
            File(dir, "audio-${System.currentTimeMillis()}.wav").absolutePath
        var lastAudioFile: String? = path

        // Passed to concat. It records the target path in lastAudioPath and pitch-shifts the given
        // file with the current effectType, returning the new path.
        val actionProcessPath: (String) -> String = {
            lastAudioPath = path
            processPitch(
                it,
                effectType.pitch
            )
        }
        // On success, the audio file becomes recorder.outputPath. For works types 11 and 13,
        // scrollData becomes an array of [progress, duration] pairs, for example
        // [[0,1200],[50,800]]. Fewer than two pairs set scrollData to null and log a warning. On
        // failure, only the processing flag is cleared.
        val concatAudioCallback: (Boolean) -> Unit =
            { success ->
                if (!success) {
                    processingData.value = false
                } else {
                    updateAudioFile(recorder.outputPath)
                    if (worksInfo.type == 11 || worksInfo.type == 13) {

                        val config = recordManager
                        val array = JsonArray()
                        for (editAction in config.records) {
                            array.add(JsonArray().apply {
                                add(editAction.progress)
                                add(editAction.duration)
                            })
                        }
                        if (array.size() <= 1) {
                            worksInfo.scrollData = null
                            Logger.warn("EditorViewModel", "滚动进度不应该小于2个")
                        } else {
                            worksInfo.scrollData = array
                        }
                    }
                    updateConfirmEnabled()
                    processingData.value = false
                    recordingData.value = false
                }
            }

        if (lastAudioFile == null) {
            lastAudioFile =
                File(
                    recorder.sectionCacheDir,
                    "concat-audio-${System.currentTimeMillis()}.wav"
                ).absolutePath
        }

        // If the target already is the recorder's output and that file exists, the existing result
        // is reused and no concat runs.
        if (lastAudioFile == recorder.outputPath && File(lastAudioFile).exists()) {
            concatAudioCallback(true)
        } else {
            if (recorder.sections.isEmpty()) {
                concatAudioCallback(false)
            } else {
                val cancellationSignal = CancellationSignal()
                recorder.concat(
                        lastAudioFile,
                        cancellationSignal,
                        actionProcessPath,
                        concatAudioCallback
                    )
            }
        }
    }

    /**
     * Pitch processing runs on the io scheduler and results arrive on the main thread. A pitch of
     * 0 emits the file unchanged.
     */
    fun prepareEffectAudio(file: String, effectType: VoiceEffect): Observable<String> {
        return Observable.just(file)
            .map(Function<String, String> { processPitch(it, effectType.pitch) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun startPreview(file: String, volume: Float) {
        preparePlayer(file, volume, null)
    }

    /**
     * The previous player is released first, so only one player is alive at a time.
     */
    private fun preparePlayer(
        file: String,
        volume: Float,
        onComplete: ((MediaPlayer) -> Unit)?
    ) {
        releasePreview()
        val player = MediaPlayer()
        player.setVolume(volume, volume)
        player.setOnPreparedListener { mp: MediaPlayer ->
            if (mediaPlayer == mp) {
                prepared = true
                if (!playPending) {
                    mp.start()
                }
            }
        }
        player.setOnErrorListener { _, what: Int, extra: Int ->
            Logger.error("EditorViewModel", "previewEffect error :$what, $extra")
            false
        }
        // onComplete runs before the release. When playAudioQueue uses it to start the next file,
        // preparePlayer releases this player and installs a new one, so the check below fails and
        // the new player is left running.
        player.setOnCompletionListener {
            onComplete?.invoke(it)
            if (mediaPlayer == it) {
                releasePreview()
            }
        }
        try {
            player.setDataSource(file)
            player.prepareAsync()
        } catch (e: Exception) {
            Logger.errorWithThrowable("EditorViewModel", "preparePlayer", e)
            ToastUtils.show("音频播放失败")
            player.release()
            return
        }
        mediaPlayer = player
    }

    /**
     * Plays the files one after another; an empty iterator does nothing. The chain stops if
     * mediaPlayer is null when a file completes.
     */
    fun playAudioQueue(iter: Iterator<String>, volume: Float) {
        if (iter.hasNext()) {
            preparePlayer(iter.next(), volume) {
                if (mediaPlayer != null) {
                    playAudioQueue(iter, volume)
                }
            }
        }
    }

    /**
     * Can be called repeatedly; later calls find nothing left to release.
     */
    fun releasePreview() {
        prepared = false
        playbackDisposable?.dispose()
        mediaPlayer?.release()
        mediaPlayer = null
        playbackDisposable = null
    }

    fun updateAudioFile(file: String?) {
        worksInfo.audioFile = file
        if (file.isNullOrBlank()) {
            enabledTools.remove(2)
        } else {
            enabledTools.add(2)
        }
        enabledToolsData.value = enabledTools.toSet()
        // A null file is published as an empty string.
        audioPathData.value = file ?: ""
    }

    val playbackState: Boolean
        get() = recorder?.recorder?.isRecording() == true

    /**
     * True also when no recorder exists.
     */
    val recordingEmpty: Boolean
        get() = recorder?.sections?.isEmpty() != false

    /**
     * True only when a recorder exists and has reached its length limit.
     */
    val recordingIdle: Boolean
        get() = recorder?.isMaxDurationReached() == true

    fun updateConfirmEnabled() {
        // Confirm is enabled once audio exists, or when the record has no sourceId.
        canConfirmData.value = audioFile != null || worksInfo.sourceId.isNullOrEmpty()
    }

    /**
     * True when no recorder exists or when its isIdle does not return false.
     */
    val playbackPlaying: Boolean
        get() = recorder?.recorder?.isIdle() != false

    override fun onCleared() {
        // The recorder is stopped before subscriptions are disposed and the preview player is
        // released.
        recorder?.stop()
        pendingDisposable?.dispose()
        disposables.dispose()
        releasePreview()
        super.onCleared()
    }

    fun buildSaveParams(): JsonObject {
        var json = creationRepo.buildUploadList(worksInfo, null, null)
        if (audioFile != null) {
            json.addProperty("audio_url", "file://${this.audioFile}")
        }
        val bgmPath = bgmPathData.value
        if (bgmPath != null) {
            json.addProperty("bgm_url", "file://${bgmPath}")
        }
        return json
    }

    /**
     * Shows a toast and clears the processing flag, whatever value it receives.
     */
    internal inner class SaveVoiceErrorConsumer() : Consumer<Any> {

        override fun accept(o: Any) {
            ToastUtils.show("保存配音失败")
            processingData.value = false
        }
    }

    /**
     * effectType changes only on success, so a failed effect keeps the previous one.
     */
    inner class VoiceSettingSuccessConsumer(private val effect: VoiceEffect) :
        Consumer<String> {

        override fun accept(s: String) {
            effectType = effect
            updateAudioFile(s)
            processingData.postValue(false)
            saveData.value = false
        }
    }

    inner class VoiceSettingErrorConsumer() : Consumer<Throwable> {

        override fun accept(e1: Throwable) {
            processingData.postValue(false)
            ToastUtils.show("应用变声音效失败")
            Logger.errorWithThrowable("EditorViewModel", "confirmVoiceSetting", e1)
        }
    }

    inner class BgmErrorConsumer() : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            processingData.value = false
            ToastUtils.show("背景音乐下载失败")
        }
    }

    internal inner class AudioPathMapper : Function<File, String> {

        @Throws(IOException::class)
        override fun apply(t: File): String {
            // For editType 12 the path is kept as is; every other type converts it to mp3, which
            // can throw IOException.
            return if (editType == 12) t.absolutePath else convertToMp3(t.absolutePath)
        }
    }

    internal inner class AudioSetConsumer() : Consumer<String> {

        override fun accept(t: String) {
            // Sets the audio file directly, without touching enabledTools, then fires the single
            // event.
            processingData.value = false
            worksInfo.audioFile = t
            singleEvent.setValue(true)
        }
    }

    inner class PreviewConsumer() : Consumer<String> {

        override fun accept(audio: String) {
            Logger.debug("EditorViewModel", "previewEffect: audio=$audio")
            startPreview(audio, 1.0f)
        }
    }

    inner class SaveRecordAction() : () -> Unit {
        override operator fun invoke() {
            saveRecordAudio()
        }
    }

    object VoiceErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ToastUtils.show("变声失败")
        }
    }

    /**
     * Stores the background music path, enables tool 3 and closes the preview flag.
     */
    inner class EffectFileConsumer() : Consumer<File> {
        override fun accept(file: File) {
            processingData.value = false
            enabledTools.add(3)
            enabledToolsData.value = enabledTools.toSet()
            bgmPathData.value = file.absolutePath
            previewData.value = false
        }
    }

    /**
     * Requests the first page of up to 20 background music tracks. On success, it prepends an
     * entry with id 0 and an empty path before publishing the list.
     */
    init {
        MixAudioUtils.disableStaticBooleanFlag()
        disposables.add(resRepo.api.getBackgroundMusicList(
            mapOf(
                "page" to "1",
                "pagesize" to "20"
            )
        ).map { it.data.list }.subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<List<BackgroundMusicData>> { t: List<BackgroundMusicData> ->
                    val result = ArrayList<BackgroundMusicData>()
                    result.add(BackgroundMusicData(0, "无", ""))
                    result.addAll(t)
                    backgroundMusicData.postValue(result)
                })
        )
    }

    companion object {
        /**
         * A pitch of 0 returns the source file itself. Otherwise it derives a sibling file name,
         * for example /a/rec.wav with 2.0 gives /a/rec-pitch-2.0.wav.
         */
        fun applyPitch(file: String, pitch: Float): File {
            val src = File(file)
            return if (pitch == 0.0f) src else File(
                src.parentFile,
                src.nameWithoutExtension + "-pitch-" + pitch + "." + src.extension
            )
        }

        /**
         * The output acts as a cache: an existing pitched file is reused and SoundTouch runs only
         * when it is missing. The native handle is released after processing.
         */
        fun processPitch(path: String, pitch: Float): String {
            if (pitch == 0.0f) {
                return path
            }

            val dst = applyPitch(path, pitch)
            if (!dst.exists()) {
                val soundTouch = SoundTouch()
                soundTouch.setPitchSemiTones(soundTouch.handle, pitch)
                soundTouch.processFile(soundTouch.handle, path, dst.absolutePath)
                soundTouch.release()
            }
            return dst.absolutePath
        }

        @Throws(IOException::class)
        fun convertToMp3(path: String): String {
            val mp3 = path.replace(".wav", ".mp3")
            AudioUtil.encodeMp3(path, mp3, 5)
            return mp3
        }
    }
}
