/*
 * Reports comic reading progress. The fraction becomes a 0 to 100 bar value and, once scaled by
 * the auto-scroll duration, an elapsed time for the view model.
 */
package com.evneren.flash.ui.read.old

import android.widget.ProgressBar
import com.fenvezo.player.comic.adapter.ComicView
import com.fenvezo.player.comic.adapter.MovieSceneView
import com.evneren.flash.R

class ReadProgressListener(val comicView: ComicView,val fragment: OldReadFragment) : MovieSceneView.ProgressListener {
    override fun onProgress(progress: Float) {
        // Returns early when the fragment has no view, because requireView would throw.
        if (fragment.view == null) return
        val progressBar = fragment.requireView().findViewById<ProgressBar>(R.id.progressBar)
        val progressInt = (progress * 100).toInt()
        progressBar.progress = progressInt
        // Without an autoScrollHelper the duration counts as 0, so the time is 0. With a duration2
        // of 60000 and a progress of 0.5, the time is 30000.
        fragment.viewModel.onReadProgress(progressInt, (progress * (comicView.autoScrollHelper?.duration2 ?: 0)).toLong())
    }

}
