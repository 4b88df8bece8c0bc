/*
 * Turns each progress fraction from the comic view into a percentage for the fragment's progress
 * bar and the view model, with an elapsed time, and passes the raw fraction to
 * BiUtil.updateQuitMaxPos.
 */
package com.evneren.flash.ui.read.v3

import android.widget.ProgressBar
import com.fenvezo.player.comic.adapter.ComicView
import com.fenvezo.player.comic.adapter.MovieSceneView
import com.evneren.flash.R
import com.evneren.flash.utils.analytics.BiUtil

class PlayerProgressListener internal constructor(private val comicView: ComicView, private val fragment: ReadFragment) : MovieSceneView.ProgressListener {
    override fun onProgress(progress: Float) {
        // Progress can arrive after the fragment's view is gone, and returning early keeps
        // requireView from throwing.
        if (fragment.view == null) {
            return
        }
        // The progress is a fraction, so 0.37 becomes 37 on the bar.
        fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).progress = (progress * 100).toInt()
        // Elapsed time is the auto-scroll duration times the fraction, e.g. 60000 * 0.5 = 30000; it is 0 without
        // autoScrollHelper.
        fragment.viewModel.updateProgress(
                (progress * 100).toInt(),
                ((comicView.autoScrollHelper?.duration ?: 0) * (progress)).toLong()
        )
        BiUtil.updateQuitMaxPos(fragment, progress)
    }
}
