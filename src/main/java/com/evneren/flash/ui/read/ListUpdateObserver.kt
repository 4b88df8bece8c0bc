/*
 * Passes each new list of recommended comment words from the observed live data to the comment
 * send dialog.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.model.CommentWord

internal class ListUpdateObserver(private val dialog: CommentSendDialog) : Observer<List<CommentWord>> {

    override fun onChanged(values: List<CommentWord>) {
        dialog.setRecommendWords(values)
    }
}
