package com.evneren.flash.ui.read

import android.widget.ImageView
import androidx.core.g.y
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.opensource.svgaplayer.SVGAImageView

internal class CommentViewsRunnable(private val fragment: ReadFragment, private val hidden: Boolean) : Runnable {

    override fun run() {
        // The DanMu button is re-enabled whether the comment views end up hidden or not.
        fragment.view?.findViewById<ImageView?>(R.id.btnDanMu)?.isEnabled = true
        fragment.view?.findViewById<SVGAImageView>(R.id.btnCommentInput)?.let {
            // Each view receives the inverse of hidden; missing views are skipped.
            y.b(it, !hidden)
        }
        fragment.view?.findViewById<ImageView>(R.id.btnCommentEmoji)?.let {
            y.b(it, !hidden)
        }
        fragment.view?.findViewById<RecyclerView>(R.id.recCommentWordListView)?.let {
            y.b(it, !hidden)
        }
    }
}
