/*
 * Records audio as a series of sections, each written to its own WAV file in sectionCacheDir and
 * then combined into one file. AudioRecorder drives recorderListener: onStart opens a WavOutFile,
 * onData writes samples and reports progress, and onStop closes the file and pushes an
 * AudioSection onto the sections stack. Listener callbacks are posted to the main thread through
 * mainHandler. Deleting sections requires the recorder to be idle. concat merges the stack on
 * AudioRecorder.executor and then refreshes sectionSnapshot on the main thread.
 */
package cn.almenex.audio.record

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import cn.almenex.audio.jni.WavOutFile
import java.io.File
import java.util.LinkedList
import java.util.Stack

/**
 * 分段录音：每一段写入单独的wav文件，可以删除片段，也可以合并为一个文件
 */
class SectionRecorder private constructor(
    private val context: Context,
    val sectionCacheDir: File,
    val listener: SectionRecorderListener,
    //所有片段加起来的最大长度，0表示不做限制
    private val maxDuration: Long,
    private val recorderParams: AudioRecorder.RecordParams
) {
    /**
     * Same as the primary constructor, but uses AudioRecorder.defaultParams for the sample rate,
     * channels and bit depth.
     */
    constructor(
        context: Context,
        sectionCacheDir: File,
        listener: SectionRecorderListener,
        maxDuration: Long
    ) : this(context, sectionCacheDir, listener, maxDuration, AudioRecorder.defaultParams)

    /**
     * Built from the same params as the recording, so the audio it plays back matches. Its
     * audioTrack is played in onStart and paused in onStop, and its handler receives sample chunks
     * as messages with what=2.
     */
    private val monitor = RecordSession(recorderParams)

    /**
     * wavOutFile holds the open file of the current section from onStart until onStop or onError
     * clears it.
     */
    private val recorderListener = object : AudioRecorder.RecordListener {
        private var wavOutFile: WavOutFile? = null

        override fun onStart(recorder: AudioRecorder) {
            // 创建文件存放当前的录音
            if (!sectionCacheDir.exists()) {
                sectionCacheDir.mkdirs()
            }
            val file = File(sectionCacheDir, "audio-section-" + System.currentTimeMillis() + ".wav")
            // Closes a file still left open because neither onStop nor onError cleared it. That
            // file is never added as a section.
            wavOutFile?.close()
            wavOutFile = WavOutFile(
                file.absolutePath,
                recorderParams.sampleRate,
                recorderParams.getChannelCount(),
                recorderParams.getBitDepth()
            )
            // Sets the start time that reportProgress and addSection measure from, and notifies
            // onSectionStarted.
            markSectionStart()

            // Starts the monitor track only if it is not already playing, so repeated starts do
            // not call play() twice.
            if (monitoring && monitor.audioTrack?.playState != AudioTrack.PLAYSTATE_PLAYING
            ) {
                monitor.audioTrack?.play()
            }
        }

        override fun onStop() {
            if (monitoring && monitor.audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING) {
                monitor.audioTrack?.pause()
            }

            // The duration is read before close(); when close() fails the error is reported and
            // the section is not added.
            val wavFile = wavOutFile ?: return
            val sectionDuration = wavFile.durationMs
            try {
                wavFile.close()
            } catch (e: Exception) {
                onError(
                    AudioRecorder.RecordException(
                        101,
                        "output file close failed",
                        e
                    )
                )
                return
            }
            // Cleared so that a second onStop with no onStart in between returns early at the
            // elvis check.
            wavOutFile = null

            val path = wavFile.path
            addSection(path, sectionDuration)
        }

        override fun onData(data: ShortArray, length: Int) {
            //音频流数据发送给播放流，类似输入设备测试
            if (monitoring) {
                // The output devices are checked on every data chunk. On API 23 and later, any
                // sink of one of the listed types counts as a headset; older versions fall back to
                // the AudioManager wired and A2DP flags.
                var connectedToHeadset = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val outputDevices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                    val headsetTypes = setOf(
                        AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                        AudioDeviceInfo.TYPE_WIRED_HEADSET,
                        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                        AudioDeviceInfo.TYPE_USB_HEADSET
                    )
                    connectedToHeadset =
                        outputDevices.any { it.isSink && it.type in headsetTypes }
                } else {
                    connectedToHeadset =
                        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).run {
                            isWiredHeadsetOn || isBluetoothA2dpOn
                        }
                }

                if (connectedToHeadset) {
                    // The data array itself is placed in obj, and arg2 carries the number of valid
                    // samples.
                    monitor.handler?.sendMessage(Message.obtain().also {
                        // 2：交给监听播放的音频数据
                        it.what = 2
                        it.obj = data
                        it.arg1 = 0
                        it.arg2 = length
                    })
                }
            }

            // Runs in this order: the external callback, the file write, then the progress report.
            dataCallback?.invoke(data, length)
            wavOutFile?.writeSamples(data, length)
            reportProgress()
        }

        // Drops the current section file, so onStop adds no section; stop and the listener call
        // then run on the main thread.
        override fun onError(error: AudioRecorder.RecordException) {
            wavOutFile?.deleteFile()
            wavOutFile = null
            mainHandler.post {
                // stop() does nothing and returns false if the recorder is already idle, but the
                // listener is still notified.
                stop()
                listener.onError(error)
            }
        }
    }
    val recorder = AudioRecorder(recorderParams, recorderListener)
    /**
     * A stack, so deleteLastSection removes the newest section. totalDuration is kept equal to the
     * sum of the section durations.
     */
    val sections = Stack<AudioSection>()
    var totalDuration = 0L
    private var sectionStartTime = 0L
    /**
     * Set by stop(), and run and cleared on the main thread after the next section is added.
     */
    private var pendingCallback: (() -> Unit)? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    var started: Boolean = false
        private set

    var outputPath: String? = null

    var sectionSnapshot: SectionSnapshot? = null
        private set

    var dataCallback: ((ShortArray, Int) -> Unit)? = null

    var monitoring: Boolean = false

    /**
     * Does not start the recorder. It marks the recorder as started, makes sure the cache path is
     * a directory (replacing a plain file), resets the snapshot and calls onStart.
     */
    fun start() {
        started = true
        if (!sectionCacheDir.exists()) sectionCacheDir.mkdirs()
        else if (!sectionCacheDir.isDirectory) {
            sectionCacheDir.delete()
            sectionCacheDir.mkdirs()
        }
        sectionSnapshot = SectionSnapshot(emptyArray(), 0)
        listener.onStart()
    }

    /**
     * For example, with maxDuration 60000 and totalDuration 60000 this returns true. With
     * maxDuration 0 it always returns false.
     */
    fun isMaxDurationReached(): Boolean {
        val max = maxDuration
        return max > 0L && totalDuration >= max
    }

    /**
     * Returns false when there is nothing to stop. Otherwise the callback runs after the stopped
     * section has been saved.
     */
    fun stop(callback: (() -> Unit)? = null): Boolean {
        if (recorder.isIdle()) {
            return false
        }
        pendingCallback = callback
        recorder.stop()
        return true
    }

    /**
     * 删除上一次录制的片段
     */
    fun deleteLastSection(): Boolean {
        // Only removes the entry and its duration from memory. The WAV file stays on disk, and
        // sectionSnapshot is not refreshed.
        if (!recorder.isIdle()) {
            return false
        }
        if (sections.isEmpty()) {
            return false
        }
        val section = sections.pop()
        totalDuration -= section.duration
        listener.onSectionDeleted()
        return true
    }

    fun deleteAllSections(): Boolean {
        if (!recorder.isIdle()) {
            return false
        }
        if (sections.isEmpty()) {
            return false
        }
        while (sections.isNotEmpty()) {
            val section = sections.pop()
            totalDuration -= section.duration
            listener.onSectionDeleted()
        }
        // onSectionDeleted fires once for each popped section, and the total is then reset to
        // exactly 0.
        totalDuration = 0
        return true
    }

    /**
     * 合并录制的片段
     * @param path ：不指定会将合并文件放在时间（ms为单位）为文件名之下
     */
    @Suppress("unused")
    fun concat(
        path: String? = null,
        signal: CancellationSignal? = null,
        /**
         * String->String?: 接受一个合并后的文件路径进行转码或者其他操作，返回操作后的文件路径，返回null则使用合并后的路径
         * */
        outFile: ((String) -> String?)? = null,
        onComplete: ((Boolean) -> Unit)? = null
    ): Boolean {
        if (sections.isEmpty()) {
            return false
        }
        // A name is resolved inside sectionCacheDir, an absolute path (EditorViewModel's, in the
        // work's folder) is kept; the default name is the current time in ms with no extension.
        val file = path?.let { File(it) }?.takeIf { it.isAbsolute }
            ?: File(sectionCacheDir, path ?: (System.currentTimeMillis().toString()))
        val output = file.absolutePath
        // Runs on the executor thread. The snapshot refresh and onComplete are posted back to the
        // main thread.
        val imeiTask: () -> Unit = {
            try {
                val start = System.nanoTime()
                mergeSections(output, signal)
                val end = System.nanoTime()
                Log.d(TAG, "concat use duration=${(end.minus(start)) / 1e6F} ms")
                // Runs on the executor thread. If it returns null, the merged path is kept as
                // outputPath.
                val transformed = outFile?.invoke(output)
                outputPath = transformed ?: output
                mainHandler.post {
                    refreshSnapshot()
                    onComplete?.invoke(true)
                }
            } catch (error: Throwable) {
                Log.e(TAG, "concat failed", error)
                mainHandler.post {
                    onComplete?.invoke(false)
                    listener.onError(
                        AudioRecorder.RecordException(
                            100,
                            "合并音频文件失败",
                            error
                        )
                    )
                }
            }
        }
        AudioRecorder.executor.execute(imeiTask)
        // True only means that the merge task was queued.
        return true
    }

    /**
     * The duration is added to the total immediately, while the listener calls are posted. In the
     * logged delay, the elapsed time minus the file duration, a start at 10000, a stop at 15200
     * and a duration of 5000 give a delay of 200.
     */
    fun addSection(path: String, duration: Long) {
        val section = AudioSection(path, duration)
        totalDuration += duration
        Log.i(
            TAG,
            "performSectionStop: section duration=$duration , delay=${
                SystemClock.elapsedRealtime().minus(sectionStartTime).minus(duration)
            }"
        )
        sectionStartTime = 0
        sections.push(section)
        listener.apply {
            mainHandler.post {
                onSectionStopped(duration)
                onSectionSaved()
                pendingCallback?.invoke()
                pendingCallback = null
            }
        }
    }

    // 只有一个片段时直接复制，否则交给native合并
    private fun mergeSections(output: String, signal: CancellationSignal?) {
        // A single section needs no merging, so its file is copied as it is.
        if (sections.size == 1) {
            // An existing output file is overwritten.
            File(sections[0].file).copyTo(File(output), overwrite = true)
            return
        }
        // Paths are joined with ';' in stack index order, so the oldest section comes first.
        WavOutFile.mergeSources(
            output,
            LinkedList(sections).joinToString(";") { it.file },
            signal
        )
    }

    private fun markSectionStart() {
        sectionStartTime = SystemClock.elapsedRealtime()
        mainHandler.post {
            listener.onSectionStarted()
        }
    }

    private fun reportProgress() {
        // The section time is wall-clock time since markSectionStart, not the sample count. For
        // example, with totalDuration 50000 and 10000 ms elapsed, the total is 60000, which falls
        // in 1..60000 when maxDuration is 60000, so recording stops.
        val sectionDuration = SystemClock.elapsedRealtime().minus(sectionStartTime)
        val total = totalDuration + sectionDuration
        mainHandler.post {
            listener.onProgress(sectionDuration)
            // With maxDuration 0, the range 1..total never contains it. The isRecording check
            // keeps later queued posts from calling stop and onStopped again.
            if (maxDuration in 1..total && recorder.isRecording()) {
                stop()
                notifyStopped()
            }
        }
    }

    private fun refreshSnapshot() {
        // Copies the stack into an array so later pushes or pops do not change a published
        // snapshot.
        val sectionsSnapshot = sections.toTypedArray()
        val sectionDuration = totalDuration
        sectionSnapshot = SectionSnapshot(sectionsSnapshot, sectionDuration)
    }

    private fun notifyStopped() {
        mainHandler.post {
            listener.onStopped()
        }
    }

    companion object {
        private const val TAG = "SectionRecorder"
    }

    interface SectionRecorderListener {
        fun onStart()

        fun onSectionStopped(duration: Long)

        fun onError(error: Throwable)

        fun onSectionStarted()

        fun onProgress(sectionDuration: Long)

        fun onSectionSaved()

        fun onSectionDeleted()

        fun onStopped()
    }

    data class AudioSection(val file: String, val duration: Long)
    /**
     * Holds an immutable view of the sections and their total, replaced only by start() and
     * refreshSnapshot().
     */
    class SectionSnapshot(val sections: Array<AudioSection>, val totalDuration: Long)
}
