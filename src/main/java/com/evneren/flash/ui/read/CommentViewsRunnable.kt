/*
 * Enables the danmu button and shows or hides the comment input, emoji button and word list
 * together.
 */
package com.evneren.flash.ui.read

import android.widget.ImageView
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.opensource.svgaplayer.SVGAImageView

internal class CommentViewsRunnable(private val fragment: ReadFragment, private val hidden: Boolean) : Runnable {

    override fun run() {
        // Enabled whichever way hidden is set.
        fragment.view?.findViewById<ImageView?>(R.id.btnDanMu)?.isEnabled = true
        fragment.view?.findViewById<SVGAImageView>(R.id.btnCommentInput)?.let {
            // Each view is made invisible when hidden is true; missing views are skipped.
            it.isInvisible = hidden
        }
        // isInvisible sets INVISIBLE rather than GONE, so hidden views still take their layout
        // space.
        fragment.view?.findViewById<ImageView>(R.id.btnCommentEmoji)?.let {
            it.isInvisible = hidden
        }
        fragment.view?.findViewById<RecyclerView>(R.id.recCommentWordListView)?.let {
            it.isInvisible = hidden
        }
    }
}
