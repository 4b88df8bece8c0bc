/*
 * Sends each emitted order string to the vote view, doing nothing if the fragment's view or vote
 * view is absent.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.ui.read.view.ContentVoteView

internal class VoteOrderObserver(private val fragment: ReadFragment) : Observer<String> {

    override fun onChanged(order: String) {
        fragment.view?.findViewById<ContentVoteView>(R.id.voteView)?.setOrder(order)
    }
}
