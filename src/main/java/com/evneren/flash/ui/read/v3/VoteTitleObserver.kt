/*
 * Sets the vote view's title from each emission, including null, and does nothing when that view
 * is absent.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.ui.read.view.ContentVoteView

internal class VoteTitleObserver(private val fragment: ReadFragment) : Observer<String> {
    override fun onChanged(value: String?) {
        fragment.view?.findViewById<ContentVoteView>(R.id.voteView)?.title = value
    }
}
