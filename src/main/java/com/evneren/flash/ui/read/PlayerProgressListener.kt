/*
 * Receives playback progress and passes it on to the progress bar, the fragment's viewModel and
 * BiUtil.
 */
package com.evneren.flash.ui.read

import android.widget.ProgressBar
import com.fenvezo.player.comic.adapter.ComicView
import com.fenvezo.player.comic.adapter.MovieSceneView
import com.evneren.flash.R
import com.evneren.flash.utils.analytics.BiUtil

/** 播放进度监听器：更新进度条，并把进度交给 ViewModel 与统计工具 */
class PlayerProgressListener(
    private val comicView: ComicView,
    private val fragment: ReadFragment
) : MovieSceneView.ProgressListener {
    override fun onProgress(progress: Float) {
        // Returns early once the fragment's view is gone, so requireView below does not throw.
        if (fragment.view == null) return
        // Progress is scaled by 100 and truncated, e.g. 0.456 gives 45.
        val per = (progress * 100).toInt()
        fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).progress = per
        // Elapsed value is duration times progress, e.g. 2000 × 0.5 gives 1000; with no
        // autoScrollHelper it falls back to 0.
        fragment.viewModel.setReadProgress(per, ((comicView.autoScrollHelper?.getDuration2()
            ?: 0) * progress).toLong())
        BiUtil.updateQuitMaxPos(fragment, progress)
    }
}
