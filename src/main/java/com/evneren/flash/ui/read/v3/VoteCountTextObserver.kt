/*
 * Copies each emitted count string onto voteView's contentVoteCount. The value is dropped when the
 * fragment has no view or the view has no voteView.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.ui.read.view.ContentVoteView

internal class VoteCountTextObserver(
    private val readFragment: ReadFragment
) : Observer<String> {
    override fun onChanged(count: String) {
        readFragment.view?.findViewById<ContentVoteView>(R.id.voteView)
            ?.contentVoteCount = count
    }
}
