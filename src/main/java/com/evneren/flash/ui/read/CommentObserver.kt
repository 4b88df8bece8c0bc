/*
 * Pushes each non-null comment list into the fragment's wordAdapter, then calls updateRecWords.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.model.CommentWord

/** 评论列表观察者 */
internal class CommentObserver(private val fragment: ReadFragment) : Observer<List<CommentWord>?> {
    override fun onChanged(t: List<CommentWord>?) {
        // A null emission is skipped entirely, so the adapter keeps its previous comments.
        t?.let {
            fragment.wordAdapter.setComments(it)
            fragment.updateRecWords()
        }
    }
}
