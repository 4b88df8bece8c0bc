/*
 * Writes the inverse of canVote to voteView.voteStopped, so true clears the stopped state and
 * false sets it. Nothing happens when the view is absent.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.ui.read.view.ContentVoteView

internal class VoteStoppedObserver(
    private val readFragment: ReadFragment
) : Observer<Boolean> {
    override fun onChanged(canVote: Boolean) {
        readFragment.view?.findViewById<ContentVoteView>(R.id.voteView)
            ?.voteStopped = !canVote
    }
}
