/*
 * Sets each title, null included, on the vote view, skipping silently when the fragment's view or
 * voteView is absent.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.R

/** 投票标题观察者 */
internal class VoteTitleObserver(private val fragment: ReadFragment) : Observer<String?> {
    override fun onChanged(title: String?) {
        fragment.view?.findViewById<com.evneren.flash.ui.read.view.ContentVoteView>(R.id.voteView)
            ?.setTitle(title)
    }
}
