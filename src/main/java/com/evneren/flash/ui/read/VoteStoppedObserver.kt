/*
 * Sets the vote view's stopped state to the inverse of each emission, so true (voting allowed)
 * means not stopped.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.ui.read.view.ContentVoteView

internal class VoteStoppedObserver(private val fragment: ReadFragment) : Observer<Boolean> {

    override fun onChanged(canVote: Boolean) {
        fragment.view?.findViewById<ContentVoteView>(R.id.voteView)?.setVoteStopped(!canVote)
    }
}
