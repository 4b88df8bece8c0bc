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

    private var moviePlayer: MovieSceneView? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        moviePlayer = MovieSceneView(container.context)
        return moviePlayer!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.worksInfo.observe(this, Observer {
            if (it == null) return@Observer
            val movieJson = it.movieInfo?.movieJson ?: return@Observer
            moviePlayer?.let {
                MovieSceneView.loadMovie(it, movieJson)
                // The movie loads paused; it plays only once the screen is kept on or a panel
                // closes.
                it.pause()
            }
        })
        // Removing a recording clears all of them, matching isRecording and the confirm message.
        audioRecordPanel?.removeLastClear = true
    }

    override fun onResume() {
        super.onResume()
        if (viewModel.isPlaybackActive) {
            moviePlayer?.play()
        }
    }

    override fun onPause() {
        super.onPause()
        moviePlayer?.let {
            if (it.started) {
                MovieSceneView.stop(it)
            }
        }
    }

    override fun keepScreenOn() {
        super.keepScreenOn()
        moviePlayer?.let {
            if (it.started) {
                it.play()
            } else {
                it.pause()
            }
        }
    }

    override fun releaseScreenOn() {
        super.releaseScreenOn()
        moviePlayer?.let { MovieSceneView.stop(it) }
    }

    override fun onDubStarted() {
        super.onDubStarted()
        // While dubbing, the movie's own audio is disabled and muted so only the new voice is
        // captured.
        moviePlayer?.disableAudio = true
        moviePlayer?.let {
            it.volume = 0f
            it.userVolume = 0f
            it.bgmVolume = 0f
        }
    }

    override fun onDubSuspended() {
        super.onDubSuspended()
        moviePlayer?.let { MovieSceneView.stop(it) }
    }

    override fun onPanelShow(panelId: Int) {
        super.onPanelShow(panelId)
        // Recording restarts from a cleared state only when the audio record panel opens and that
        // panel is active. Any other panel stops the movie.
        if (panelId == R.layout.editor_panel_audio_record && viewModel.isAudioPanelActive) {
            moviePlayer?.let { MovieSceneView.clearRecording(it) }
            moviePlayer?.startRecording()
        } else {
            moviePlayer?.let { MovieSceneView.stop(it) }
        }
    }

    override fun onPanelHide(panelId: Int) {
        super.onPanelHide(panelId)
        // Volumes are restored only while the audio panel is active.
        if (!viewModel.isAudioPanelActive) return
        moviePlayer?.let {
            if (it.started) {
                it.play()
            } else {
                it.pause()
            }
            it.volume = viewModel.volumes.sourceVolume / 100f
            it.userVolume = viewModel.volumes.audioVolume / 100f
            it.bgmVolume = viewModel.volumes.bgmVolume / 100f
        }
    }

    override fun onTitleChanged(title: String?) {
        super.onTitleChanged(title)
        moviePlayer?.material = viewModel.material
    }

    override fun discardRecording() {
        super.discardRecording()
        moviePlayer?.let {
            MovieSceneView.clearRecording(it)
        }
        moviePlayer?.startRecording()
    }

    override fun isRecording(): Boolean {
        // Always discards every recording and reports a removal; a partial undo is never done
        // here.
        discardRecording()
        return true
    }

    override val confirmMessage: CharSequence
        get() = "漫剧只能清空录音哦，确认清空吗？"

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
