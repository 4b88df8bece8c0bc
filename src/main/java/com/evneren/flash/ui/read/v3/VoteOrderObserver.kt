/*
 * Sets each emitted order string on voteView, skipping it when the fragment view or voteView is
 * absent.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.ui.read.view.ContentVoteView

internal class VoteOrderObserver(
    private val readFragment: ReadFragment
) : Observer<String> {
    override fun onChanged(order: String) {
        readFragment.view?.findViewById<ContentVoteView>(R.id.voteView)?.order = order
    }
}
