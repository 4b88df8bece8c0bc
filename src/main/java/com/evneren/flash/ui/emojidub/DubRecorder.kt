/*
 * Records voice takes for the dub game into WAV files under a dub_game directory, stopping each
 * take at 15 seconds. Audio arrives through RecorderCallback, which writes samples and posts
 * progress, stop and save work to a Handler. Because of that, progress and completion callbacks
 * run on the handler's thread. When a take stops, its file is closed. Unless cancel cleared the
 * title, a DubAudio entry is then added to dubAudios before the completion callback fires.
 */
package com.evneren.flash.ui.emojidub

import android.os.Handler
import cn.almenex.audio.jni.WavOutFile
import cn.almenex.audio.record.AudioRecorder
import cn.almenex.common.utils.Logger
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.model.emojidub.DubAudio
import com.evneren.lib.core.utils.ToastUtils
import java.io.File
import java.util.LinkedList

class DubRecorder(private val fileConfig: AppDirectories,
                  private val recordProgressCallback: (Float) -> Unit,
                  private val recordCompleteCallback: (path: String, duration: Long) -> Unit,
                  private val recordErrorCallback: (AudioRecorder.RecordException) -> Unit) {

    private val maxDurationMs = 15 * 1_000L

    var wavFile: WavOutFile? = null

    val recorder = AudioRecorder(AudioRecorder.defaultParams,
            RecorderCallback(this))

    val dubAudios = LinkedList<DubAudio>()

    val dubDir = File(fileConfig.fileDir, "dub_game")

    /**
     * The handler binds to the constructing thread's looper, so a DubRecorder must be built on a
     * thread that has one.
     */
    val handler = Handler()

    init {
        if (!dubDir.exists()) {
            dubDir.mkdirs()
        }
    }

    /**
     * Starts a take for the given image and turn, written to a new WAV file in dubDir.
     */
    fun startRecord(title: String, turn: Int) {
        Logger.info("DubRecorder", "startRecord")
        // A call made while a take is running is ignored. The title and turn are kept for the save
        // step that runs after stop.
        if (!recorder.isIdle()) {
            return
        }
        dubTitle = title
        turnIndex = turn
        val params = recorder.params
        wavFile = WavOutFile(File(dubDir, "dub-$turn-${System.currentTimeMillis()}.wav").absolutePath,
                params.sampleRate, params.getChannelCount(), params.getBitDepth())
        recorder.start()
    }

    /** Ends a take without keeping it. */
    fun cancel() {
        // Clearing the title makes the save step skip adding a DubAudio. The file is still kept
        // and the completion callback still fires.
        dubTitle = null
        stopRecord()
    }

    fun stopRecord() {
        Logger.info("DubRecorder", "stopRecord")
        if (recorder.isIdle()) {
            return
        }
        recorder.stop()
    }

    class RecorderCallback(
            private val dubRecorder: DubRecorder) : AudioRecorder.RecordListener {
        override fun onData(data: ShortArray, len: Int) {
            val wavFile = dubRecorder.wavFile ?: return
            wavFile.writeSamples(data, len)

            // Milliseconds of audio written so far. At 7,500 ms the posted progress is 7500 /
            // 15000 = 0.5, and from 15,000 ms on a stop is posted instead of progress.
            val elapsedSecond = wavFile.durationMs
            val handler = dubRecorder.handler

            if (elapsedSecond >= dubRecorder.maxDurationMs) {
                handler.post(MaxDurationRunnable(dubRecorder))
            } else {
                handler.post(ProgressRunnable(dubRecorder, elapsedSecond))
            }
        }

        override fun onStart(recorder: AudioRecorder) {
            Logger.info("DubRecorder", "handleRecordStart")
        }

        override fun onStop() {
            Logger.info("DubRecorder", "handleRecordEnd")
            val wavFile = dubRecorder.wavFile ?: return
            val filename = wavFile.outputPath

            val duration = wavFile.durationMs

            wavFile.close()

            // With wavFile cleared, later onData calls return without writing.
            dubRecorder.wavFile = null

            dubRecorder.handler.post(SaveFinishRunnable(dubRecorder, filename, duration))
        }

        override fun onError(error: AudioRecorder.RecordException) {
            Logger.errorWithThrowable("DubRecorder", "handleRecordError", error)

            dubRecorder.recordErrorCallback(error)

            val wavFile = dubRecorder.wavFile
            if (wavFile == null) {
                return
            }
            // A negative code with no audio written is shown as a missing permission. Any other
            // code except 1 shows a recording error, and code 1 shows no message.
            if (error.code < 0 && wavFile.durationMs == 0L) {
                // no permission, notice user
                ToastUtils.show("没有录音权限！")
            } else if (error.code != 1) {
                // not no permission, record incomplete
                ToastUtils.show("录音出错，已结束录音")
            }
            wavFile.close()
            dubRecorder.wavFile = null
        }
    }

    private class SaveFinishRunnable(private val dubRecorder: DubRecorder,
                                     private val filename: String,
                                     private val duration: Long) : Runnable {
        override fun run() {
            dubRecorder.dubTitle?.let {
                dubRecorder.dubAudios.add(DubAudio(dubRecorder.turnIndex, it, filename, duration))
            }
            dubRecorder.recordCompleteCallback(filename, duration)
        }
    }

    private class MaxDurationRunnable(private val dubRecorder: DubRecorder) : Runnable {
        override fun run() {
            dubRecorder.recordProgressCallback(1f)
            dubRecorder.stopRecord()
        }
    }


    private class ProgressRunnable(private val dubRecorder: DubRecorder, private val elapsed: Long) : Runnable {
        override fun run() {
            dubRecorder.recordProgressCallback((elapsed.toFloat() / dubRecorder.maxDurationMs))
        }
    }

    var dubTitle: String? = null
    /**
     * Turn stored by startRecord and copied into each saved DubAudio.
     */
    var turnIndex = 0
}
