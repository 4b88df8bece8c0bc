/*
 * Shows or hides the vote view; showing first inflates it from voteViewStub when the stub is still
 * present.
 */
package com.evneren.flash.ui.read

import android.view.View
import android.view.ViewStub
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.evneren.flash.R

/** 投票视图可见性观察者 */
internal class VoteVisibilityObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(visiable: Boolean) {
        if (visiable) {
            // Once inflated, the stub is replaced and this lookup returns null, so ?.let skips the
            // step on later shows.
            fragment.requireView().findViewById<ViewStub>(R.id.voteViewStub)
                ?.let { it.setVisibility(View.VISIBLE) }
            // The stub must inflate before this lookup, because voteView is found here without a
            // null check.
            fragment.requireView().findViewById<com.evneren.flash.ui.read.view.ContentVoteView>(R.id.voteView)
                .visibility = android.view.View.VISIBLE
            // The click listener is reassigned on every show, replacing any earlier one.
            fragment.requireView().findViewById<com.evneren.flash.ui.read.view.ContentVoteView>(R.id.voteView)
                .onVoteClickListener = { fragment.onVoteClick(it) }
        } else {
            // Hiding uses ?. and does nothing when the fragment's view or voteView is absent.
            fragment.view?.findViewById<com.evneren.flash.ui.read.view.ContentVoteView>(R.id.voteView)?.isVisible = false
        }
    }
}
