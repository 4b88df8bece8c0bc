/*
 * Turns video progress, given as a fraction, into a progress bar value. It reports that value with
 * the player's current position, which is 0 when there is no videoView.
 */
package com.evneren.flash.ui.read.old

import android.widget.ProgressBar
import com.evneren.flash.R
import kotlin.math.roundToInt

class VideoProgressAction(val fragment: OldReadFragment) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        if (fragment.view?.findViewById<ProgressBar>(R.id.progressBar) == null) return
        // roundToInt rounds to the nearest integer, so a max of 100 and a progress of 0.456 give
        // 46.
        val p = (fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).max * progress).roundToInt()
        fragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.progress = p
        fragment.viewModel.onReadProgress(p, fragment.videoView?.currentPosition ?: 0L)
    }
}
