/*
 * Sends each emitted count string to the vote view; nothing happens if the view is absent.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.ui.read.view.ContentVoteView

internal class VoteCountTextObserver(private val fragment: ReadFragment) : Observer<String> {

    override fun onChanged(count: String) {
        fragment.view?.findViewById<ContentVoteView>(R.id.voteView)?.setContentVoteCount(count)
    }
}
