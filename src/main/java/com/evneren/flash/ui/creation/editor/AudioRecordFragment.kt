/*
 * Plays a movie's scenes in a MovieSceneView and keeps that playback in step with the editor's
 * recording, dubbing and panel callbacks inherited from BaseEditFragment. createContentView builds
 * the view, and the works-info observer gives it a scene adapter. Each later callback stops,
 * resumes, rewinds, restarts or mutes that same view. Volumes are kept in the works info as
 * percentages and are divided by 100 before they reach the player.
 */
package com.evneren.flash.ui.creation.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.fenvezo.player.comic.adapter.MovieSceneView
import com.evneren.flash.R

class AudioRecordFragment : BaseEditFragment() {
    companion object {

    }

    /**
     * Null until createContentView runs, and every use goes through a safe call, so a callback
     * that arrives before the view exists does nothing.
     */
    private var moviePlayer: MovieSceneView? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        moviePlayer = MovieSceneView(container.context)
        return moviePlayer!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.worksInfoLiveData.observe(this, Observer {
            if (it == null) return@Observer
            // Works without movie data are ignored. Otherwise the scenes are loaded and playback
            // is held paused.
            val movieJson = it.movieInfo?.movieJson ?: return@Observer
            moviePlayer?.let {
                it.adapter = MovieSceneView.SceneListAdapter(it.context, movieJson.scenes)
                it.pause()
            }
        })
        getAudioRecordPanel()?.setRemoveLastClear(true)
    }

    override fun onResume() {
        super.onResume()
        // Resumes only when the view model says playback was running, so returning to the screen
        // does not start the movie on its own.
        if (viewModel.playbackState) {
            moviePlayer?.resumeScene()
        }
    }

    override fun onPause() {
        super.onPause()
        moviePlayer?.let {
            if (it.started) {
                it.stopScene()
            }
        }
    }

    override fun onRecordStart() {
        super.onRecordStart()
        moviePlayer?.let {
            // A scene that has already started continues from where it is, and one that never
            // started stays paused.
            if (it.started) {
                it.resumeScene()
            } else {
                it.pause()
            }
        }
    }

    override fun onRecordStop() {
        super.onRecordStop()
        moviePlayer?.disableAudio = false
        moviePlayer?.let { it.stopScene() }
    }

    override fun onDubStarted() {
        super.onDubStarted()
        // Dubbing mutes the movie's own audio, user audio and background music. onRecordStop and
        // onDubSuspended set disableAudio back to false.
        moviePlayer?.disableAudio = true
        moviePlayer?.let {
            it.setVolume(0f)
            it.setUserVolume(0f)
            it.setBgmVolume(0f)
        }
    }

    override fun onDubSuspended() {
        super.onDubSuspended()
        moviePlayer?.disableAudio = false
        moviePlayer?.let { it.stopScene() }
    }

    override fun onPanelShow(panelId: Int) {
        super.onPanelShow(panelId)
        // Showing the record panel during a recording rewinds the movie and restarts it from the
        // beginning. Any other panel just stops it.
        if (panelId == R.layout.editor_panel_audio_record && viewModel.recording.value == true) {
            moviePlayer?.let { it.rewind() }
            moviePlayer?.restart()
        } else {
            moviePlayer?.let { it.stopScene() }
        }
    }

    override fun onPanelHide(panelId: Int) {
        super.onPanelHide(panelId)
        // Hiding a panel resumes playback and restores volumes only while recording, e.g. a
        // sourceVolume of 80 becomes 0.8.
        if (viewModel.recording.value != true) return
        moviePlayer?.let {
            if (it.started) {
                it.resumeScene()
            } else {
                it.pause()
            }
            it.setVolume(viewModel.worksInfo.sourceVolume / 100f)
            it.setUserVolume(viewModel.worksInfo.audioVolume / 100f)
            it.setBgmVolume(viewModel.worksInfo.bgmVolume / 100f)
        }
    }

    override fun onTitleChanged(title: String?) {
        super.onTitleChanged(title)
        moviePlayer?.setMaterial(viewModel.buildSaveParams())
    }

    override fun discardRecording() {
        super.discardRecording()
        moviePlayer?.let {
            it.rewind()
        }
        moviePlayer?.restart()
    }

    /**
     * Discards the recording and restarts the movie, then returns true in every case.
     */
    override fun isRecording(): Boolean {
        discardRecording()
        return true
    }

    override fun getConfirmMessage(): CharSequence =
            "漫剧只能清空录音哦，确认清空吗？"

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
