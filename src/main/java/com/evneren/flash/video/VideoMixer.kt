/*
 * Wraps a short-video editor that previews a source video on a GLSurfaceView and saves the mix
 * next to the source under a "-mixed" name. The constructor fixes encoding and playback options
 * and mutes the original track. The three volume setters then adjust the source, recording and
 * background mix audio; the last two files stay null until they are set. Progress flows from a
 * timer action through notifyProgress to progressListener as a percentage, and pause and resume
 * toggle that action along with playback.
 */
package com.evneren.flash.video

import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import cn.almenex.common.utils.Logger
import com.evneren.flash.utils.MixAudioUtils
import com.qiniu.pili.droid.shortvideo.PLMixAudioFile
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor
import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting
import com.qiniu.pili.droid.shortvideo.PLVideoPlayerListener
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener
import com.qiniu.pili.droid.shortvideo.core.AudioMixer
import java.io.File
import java.util.Timer
import java.util.TimerTask

class VideoMixer(private val context: Context,
                 val sourceVideoFile: String,
                 private val previewGLSurfaceView: GLSurfaceView) {

    companion object {
        const val TAG = "VIdeoMixur"
    }


    /**
     * Setting cancelled does not cancel the TimerTask itself; while the flag is true, its runs
     * simply skip the action.
     */
    var recordManager: ActionTimerTask? = null
    val timer = Timer()

    /** 是否已准备好播放 */
    var ready = false


    /**
     * 视频文件的原声音量
     * */
    private var originalVolume: Float = 1.0f
    /**用户录音音量*/
    @JvmField var recordVolume = 1.0f
    /**背景音量*/
    private var bgmVolume: Float = 1.0f

    val editor: PLShortVideoEditor


    var outputPath: String? = null
    /**
     * This value is read once from the editor in init, and notifyProgress treats zero or a
     * negative value as unknown.
     */
    private val durationMs: Long
    var progressListener: ((Int) -> Unit)? = null


    /** 当前的背景音混音文件 */
    var bgmAudioFile: PLMixAudioFile? = null

    /** 当前的用户录音混音文件 */
    var recordAudioFile: PLMixAudioFile? = null


    /**
     * Maps save outcomes to onResult codes, each with a fixed message: 0 with the output path on
     * success, -1 on cancel, -2 when success gives no path, and otherwise the editor's failure
     * code. Results are posted to the main looper, but onProgress runs on whichever thread the
     * editor reports progress from.
     */
    class SaveListener(val onResult: (Int, message: String?) -> Unit, val onProgress: ((Float) -> Unit)?) : PLVideoSaveListener {
        override fun onSaveVideoCanceled() {
            Log.i(TAG, "onSaveVideoCanceled")
            Handler(Looper.getMainLooper()).post {
                onResult(-1, "\u5df2\u53d6\u6d88")
            }
        }

        override fun onProgressUpdate(percentage: Float) {
            Log.i(TAG, "onProgressUpdate:$percentage")
            onProgress?.invoke(percentage)
        }

        override fun onSaveVideoSuccess(filePath: String?) {
            Log.i(TAG, "onSaveVideoSuccess:$filePath")
            Handler(Looper.getMainLooper()).post {
                if (null == filePath) {
                    onResult(-2, "\u4fdd\u5b58\u5931\u8d25")
                } else {
                    onResult(0, filePath)
                }
            }
        }

        override fun onSaveVideoFailed(result: Int) {
            Log.e(TAG, "onSaveVideoFailed:$result")
            Handler(Looper.getMainLooper()).post {
                onResult(result, "\u4fdd\u5b58\u5931\u8d25")
            }
        }
    }

    object EmptyPlayerListener : PLVideoPlayerListener {
        override fun onCompletion() {
        }
    }

    init {
        val setting = PLVideoEditSetting()
        setting.isKeepOriginFile = true
        setting.setSourceFilepath(sourceVideoFile)
        val sourceFile = File(sourceVideoFile)
        // The destination sits beside the source, so /a/clip.mp4 becomes /a/clip-mixed.mp4. This
        // value is local to init.
        val outputPath = sourceFile.nameWithoutExtension + "-mixed." + sourceFile.extension
        val outputFile = File(sourceFile.parentFile, outputPath)
        setting.setDestFilepath(outputFile.absolutePath)
        // Construction is tried twice. If the second attempt also throws, the exception leaves the
        // VideoMixer constructor.
        editor = try {
            PLShortVideoEditor(previewGLSurfaceView, setting)
        } catch (e: Exception) {
            // 初始化失败时记录日志并重试一次
            Logger.errorWithThrowable(TAG, "VideoEditor init PLShortVideoEditor", e)
            PLShortVideoEditor(previewGLSurfaceView, setting)
        }
        val encodeSetting = PLVideoEncodeSetting(context)
        // Encoding is software-only, with a bitrate of 2,000,000 and the 720P_3 size level. Mixed
        // audio plays once while the preview loops.
        encodeSetting.isHWCodecEnabled = false
        encodeSetting.encodingBitrate = 2000000
        encodeSetting.encodingSizeLevel = PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_3
        editor.setVideoEncodeSetting(encodeSetting)
        editor.setAudioMixLooping(false)
        editor.setPlaybackLoop(true)
        editor.setVideoPlayerListener(EmptyPlayerListener)
        durationMs = editor.getDurationMs()
        editor.muteOriginAudio(true)
    }


    /**
     * 设置视频原声音量
     * */
    @MainThread
    fun setOriginalVolume(value: Float) {
        originalVolume = value
        Logger.info(TAG, "\u8bbe\u7f6e\u89c6\u9891\u539f\u97f3\u91cf\uff1a$value")
        val editor = editor
        try {
            val editorCore = MixAudioUtils.getEditorCore(editor)
            // Reads the mixer of the source's sound from field "originAudioMixer" by name. If the field is absent, the exception is
            // only printed and the volume is not applied, but originalVolume is already stored.
            val fieldQAccess = editorCore.javaClass.getDeclaredField("originAudioMixer")
            fieldQAccess.isAccessible = true
            val mixer = fieldQAccess.get(editorCore) as AudioMixer?

            if (mixer == null) {
                // Without an original-audio mixer, the editor's own mix-volume call gets the value
                // and 1.0. Otherwise the value is applied to the mixer's original audio file, and
                // nothing happens if that file is null.
                editor.setAudioMixVolume(value, 1.0f)
                return
            }
            mixer.originAudioFile?.let { MixAudioUtils.setMixVolume(it, value) }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    @MainThread
    fun setRecordVolume(value: Float) {
        recordVolume = value
        Logger.info(TAG, "\u8bbe\u7f6e\u7528\u6237\u5f55\u97f3\u97f3\u91cf\uff1a$value")
        // recordVolume is stored even while recordAudioFile is still null, and that null is passed
        // on to setMixVolume.
        MixAudioUtils.setMixVolume(recordAudioFile, value)
    }

    /**
     * 设置背景音量
     */
    @MainThread
    fun setBgmVolume(value: Float) {
        bgmVolume = value
        Logger.info(TAG, "\u8bbe\u7f6e\u80cc\u666f\u97f3\u91cf\uff1a$value")
        MixAudioUtils.setMixVolume(bgmAudioFile, value)
    }


    class ActionTimerTask(private val action: () -> Unit) : TimerTask() {
        var cancelled = false

        /**
         * cancelled is checked on every run, so a paused mixer skips progress updates without the
         * task being rescheduled.
         */
        override fun run() {
            if (cancelled) return
            action.invoke()
        }
    }

    class UpdateProgressAction(private val videoMixer: VideoMixer) : () -> Unit {
        override fun invoke() {
            videoMixer.notifyProgress()
        }
    }

    /** 通知播放进度 */
    @WorkerThread
    internal fun notifyProgress() {
        // The percentage is position over duration, truncated. For example, 1500 ms of 6000 ms
        // gives 0.25, which is reported as 25. A non-positive duration reports 0, so there is
        // never a division by it.
        val duration = this.durationMs
        if (duration <= 0) {
            progressListener?.invoke(0)
            return
        }
        val progress = editor.currentPosition.toFloat() / duration
        progressListener?.invoke((progress * 100).toInt())
    }

    /**
     * 暂停播放
     */
    @MainThread
    fun pause() {
        recordManager?.cancelled = true
        editor.pausePlayback()
    }

    /**
     * 继续播放
     */
    @MainThread
    fun resume() {
        recordManager?.cancelled = false
        editor.resumePlayback()
        // Once playback resumes, the background mix file, if one is set, is passed to syncLooping.
        bgmAudioFile?.let { MixAudioUtils.syncLooping(it) }
    }


    /**
     * 跳转到指定时间播放
     * */
    @MainThread
    fun seekTo(time: Long) {
        // The time is narrowed to Int for the editor, and progress is reported at once instead of
        // waiting for the next timer run.
        editor.seekTo(time.toInt())
        notifyProgress()
    }

    /**
     * 是否循环播放
     * */
    @MainThread
    fun setLooping(boolean: Boolean) {
        editor.setPlaybackLoop(boolean)
    }

}
