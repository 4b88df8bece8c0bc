/*
 * Maps movie playback progress, given as a fraction, onto the progress bar's max. It then reports
 * the result, together with the scene's current time, to the view model.
 */
package com.evneren.flash.ui.read.old

import android.widget.ProgressBar
import com.fenvezo.player.comic.adapter.MovieSceneView
import com.evneren.flash.R

class MovieProgressListener(val fragment: OldReadFragment, private val movieView: MovieSceneView) : MovieSceneView.ProgressListener {
    override fun onProgress(progress: Float) {
        val progressBar = fragment.requireView().findViewById<ProgressBar>(R.id.progressBar)
        // toInt truncates, so with a max of 1000 a progress of 0.2567 gives 256.
        val p = (progress * progressBar.max).toInt();
        fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).progress = p
        fragment.viewModel.onReadProgress(p, movieView.currentTime)
    }

}
