/*
 * Plays the edited video on a GLSurfaceView through a VideoMixer, and mixes a looping background
 * track and a recorded voice track into it. Each non-null WorksInfo from the view model stops the
 * previous mixer, builds a new one and starts playback with a 100 ms progress task. Panel,
 * recording and lifecycle callbacks pause or resume that mixer and switch its original, record and
 * background volumes between the stored percentages and zero. Publishing saves through the editor.
 * On success, it stores the exported path and duration before handing over to the base class.
 */
package com.evneren.flash.ui.creation.editor

import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.model.creation.WorksInfo
import com.evneren.flash.utils.MixAudioUtils
import com.evneren.flash.video.VideoMixer
import com.evneren.lib.core.utils.ToastUtils
import com.qiniu.pili.droid.shortvideo.PLMediaFile
import com.qiniu.pili.droid.shortvideo.PLMixAudioFile

class AudioEditFragment : BaseEditFragment() {

    /**
     * Set once a mixer exists; onRecordReady forwards to the base class only after this.
     */
    private var playbackReady = false

    private var glView: GLSurfaceView? = null

    /**
     * Null until the first usable WorksInfo, so callbacks using ?. do nothing before then.
     */
    private var player: VideoMixer? = null


    // 观察视频制作信息的变化，并创建播放器
    private inner class WorksInfoObserver : Observer<WorksInfo?> {
        override fun onChanged(it: WorksInfo?) {
            if (it == null) return

            // A WorksInfo without videoData is ignored and keeps any existing mixer running.
            val videoData = it.videoData ?: return

            // The old editor is stopped and its progress task cancelled before the field is
            // overwritten, so neither keeps running unreferenced.
            player?.apply {
                editor.stopPlayback()
                recordManager?.cancel()
                recordManager = null
            }
            player = VideoMixer(
                requireActivity(),
                videoData.videoFile!!,
                glView!!
            )
            // Stored volumes are percentages, e.g. audioVolume 80 becomes gain 0.8.
            player!!.setRecordVolume(it.audioVolume / 100f)
            player!!.setOriginalVolume(it.sourceVolume / 100f)
            player!!.seekTo(1)
            player?.progressListener = PlayProgressListener()

            playbackReady = true
            onRecordReady()

            player?.apply {
                // The ready flag makes the start block run once per mixer: playback starts, and a
                // progress task runs immediately and then every 100 ms.
                if (!ready) {
                    ready = true
                    editor.startPlayback()
                    recordManager?.cancel()
                    recordManager = VideoMixer.ActionTimerTask(VideoMixer.UpdateProgressAction(this))
                    timer.schedule(recordManager!!, 0, 100)

                    if (bgmAudioFile != null) {
                        bgmAudioFile?.let { MixAudioUtils.syncLooping(it) }
                    }
                }
            }
        }

        /**
         * Looks the bar up on every call and skips silently when the view is gone.
         */
        private inner class PlayProgressListener : (Int) -> Unit {
            override fun invoke(progress: Int) {
                view?.findViewById<ProgressBar>(R.id.playProgressBar)?.let {
                    it.progress = progress
                }
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        glView = GLSurfaceView(context!!)
        return glView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ProgressBar>(R.id.playProgressBar).visibility = View.VISIBLE  // 显示视频播放进度条

        // Observing with viewLifecycleOwner stops updates when the view, and with it glView, is
        // destroyed.
        viewModel.worksInfoLiveData.observe(viewLifecycleOwner, WorksInfoObserver())
    }


    /**
     * Treats the title as a background audio path. The old background track is removed. A
     * non-blank title adds a looping track whose durationInVideo is durationMs × 1000, e.g. 15000
     * gives 15,000,000. Playback then seeks to 0.
     */
    override fun onTitleChanged(title: String?) {
        player.run {

            this?.run {
                bgmAudioFile?.let {
                    editor.removeMixAudioFile(it)
                }

                bgmAudioFile = null

                if (!title.isNullOrBlank()) {
                    bgmAudioFile = PLMixAudioFile(title)
                    bgmAudioFile?.setLooping(true)
                    bgmAudioFile?.durationInVideo = editor.durationMs * 1000
                    editor.addMixAudioFile(bgmAudioFile)

                    if (bgmAudioFile != null) {
                        MixAudioUtils.syncLooping(bgmAudioFile!!)
                    }
                }
            }

            this?.seekTo(0)
        }
    }

    /**
     * Any panel pauses playback and disables looping; only the audio-record panel turns looping
     * back on, and only while no recording exists.
     */
    override fun onPanelShow(panelLayout: Int) {
        super.onPanelShow(panelLayout)
        player?.pause()
        player?.setLooping(false)
        if (panelLayout == R.layout.editor_panel_audio_record) {
            player?.setLooping(viewModel.recordingEmpty)
        }
    }

    /**
     * Closing a panel restores all three volumes from the saved percentages and resumes with
     * looping on.
     */
    override fun onPanelHide(panelLayout: Int) {
        super.onPanelHide(panelLayout)
        player?.setOriginalVolume(viewModel.worksInfo.sourceVolume / 100f)
        player?.setRecordVolume(viewModel.worksInfo.audioVolume / 100f)
        player?.setBgmVolume(viewModel.worksInfo.bgmVolume / 100f)
        player?.resume()
        player?.setLooping(true)
    }

    override fun onRecordReady() {
        if (playbackReady) {
            super.onRecordReady()
        }
    }

    override fun onDubStarted() {
        super.onDubStarted()
    }

    override fun onDubSuspended() {
        super.onDubSuspended()

        player?.pause()

        player?.setOriginalVolume(viewModel.worksInfo.sourceVolume / 100f)
        player?.setRecordVolume(viewModel.worksInfo.audioVolume / 100f)
        player?.setBgmVolume(viewModel.worksInfo.bgmVolume / 100f)
    }

    /**
     * Recording resumes playback with all three tracks muted; onDubSuspended and onPanelHide
     * restore the volumes.
     */
    override fun onRecordStart() {
        super.onRecordStart()
        player?.resume()
        player?.setOriginalVolume(0f)
        player?.setRecordVolume(0f)
        player?.setBgmVolume(0f)
        player?.setLooping(viewModel.recordingEmpty)
    }

    override fun onRecordStop() {
        super.onRecordStop()
    }

    /**
     * When playbackState is true, playback always resumes. Otherwise it resumes only for a ready
     * mixer with no panel showing.
     */
    override fun onResume() {
        super.onResume()

        if (!viewModel.playbackState) {
            val current = player ?: return
            if (!current.ready || isAnyPanelVisible()) return
        }
        player?.resume()
    }

    override fun isRecording() = super.isRecording().also {
        if (it)
            player?.setLooping(viewModel.recordingEmpty)
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }


    /**
     * Rebuilds the voice track from the view model's audioFile rather than the argument. A
     * non-blank path adds a looping track at the mixer's record volume, then playback seeks to 0.
     */
    override fun updateAudioButton(audioFile: String?) {
        super.updateAudioButton(audioFile)

        player.run media@ {

            this?.run {

                outputPath = this@AudioEditFragment.viewModel.audioFile

                recordAudioFile?.let {
                    editor.removeMixAudioFile(it)
                }
                recordAudioFile = null
                // 我们这里认为不为空即录音了
                if (!outputPath.isNullOrBlank()) {
                    recordAudioFile = PLMixAudioFile(outputPath)
                    recordAudioFile?.volume = recordVolume
                    recordAudioFile?.setLooping(true)
                    editor.addMixAudioFile(recordAudioFile!!)
                }
            }

            this@media?.seekTo(0)
        }
    }

    /**
     * Clearing ready means onResume will not resume this mixer unless playbackState is set.
     */
    override fun onDestroyView() {
        player?.apply {
            ready = false
            editor.stopPlayback()
            recordManager?.cancel()
            recordManager = null
        }
        glView = null
        super.onDestroyView()
    }


    // 点击完成编辑之后，要发布的逻辑
    override fun openPublish() {

        // The dialog starts at progress -1. Cancelling it asks the editor to cancel the save, and
        // any throwable is only printed.
        loadingDialog.show()
        loadingDialog.setProgress(-1)
        loadingDialog.setOnCancelListener {
            player?.editor?.let { editor ->
                try {
                    editor.cancelSave()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        // Throws if publishing happens before the first WorksInfo built a mixer.
        player!!.run {
            // Save progress arrives as a fraction, so 0.42 shows as 42. Code 0 means msg holds the
            // exported path; any other code shows msg as a toast.
            editor.setVideoSaveListener(VideoMixer.SaveListener(
                    { code, msg ->
                        // 导出完成后，更新视频路径，并启动发布模块
                        loadingDialog.dismiss()
                        if (code == 0) {
                            viewModel.worksInfo.videoData?.run {
                                videoFile = msg
                                duration = editor.durationMs.toInt()
                            }

                            super@AudioEditFragment.openPublish()
                        } else {
                            ToastUtils.show(msg)
                        }
                    },
                    { progress ->
                        loadingDialog.setProgress((progress * 100).toInt())
                    }))
            pause()

            // Opened only to check for an audio track, then released.
            val source = PLMediaFile(sourceVideoFile)
            val sourceHasAudio = source.hasAudio()
            source.release()

            // Without source audio, the list from filterMixAudioFiles is written by reflection
            // into the SDK mixer's mixAudioFiles after save is called. A null mixer returns from
            // openPublish.
            if (!sourceHasAudio) {
                val list = MixAudioUtils.filterMixAudioFiles(editor)
                editor.save()

                try {
                    with(MixAudioUtils.getEditorCore(editor)) {
                        val field = javaClass.getDeclaredField("mixAudioMixer")
                        field.isAccessible = true
                        // 通过反射把过滤后的混音列表写回SDK内部，字段不存在时只打印异常
                        val holder = field.get(this) as com.qiniu.pili.droid.shortvideo.core.AudioMixer? ?: return

                        val listField = holder.javaClass.getDeclaredField("mixAudioFiles")
                        listField.isAccessible = true
                        listField.set(holder, list)
                    }
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            } else {
                editor.save()
            }
        }
    }

    /**
     * Slider percentages map to gains, e.g. 50 becomes 0.5; this one drives the background volume.
     */
    override fun onSectionChanged(section: Int) {
        super.onSectionChanged(section)
        player?.setBgmVolume(section / 100f)
    }

    override fun onVolumeChanged(audio: Int) {
        super.onVolumeChanged(audio)
        player?.setOriginalVolume(audio / 100f)
    }

    override fun onRecordDurationChanged(position: Int) {
        super.onRecordDurationChanged(position)
        player?.setRecordVolume(position / 100f)
    }

    companion object
}
