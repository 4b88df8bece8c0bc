/*
 * For true, shows the vote view, inflating it from its stub if needed, and wires its click
 * listener to the fragment; for false, it hides the view if the view exists.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import android.view.ViewStub
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.ui.read.view.ContentVoteView

internal class VoteVisibilityObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            // Inflates the vote view on first use
            (fragment.requireView().findViewById<ViewStub>(R.id.voteViewStub))?.visibility = View.VISIBLE
            // Once the stub has inflated it leaves the hierarchy, so on later emissions the line
            // above does nothing and this lookup finds the inflated view.
            fragment.requireView().findViewById<View>(R.id.voteView).visibility = View.VISIBLE
            fragment.requireView().findViewById<ContentVoteView>(R.id.voteView).onVoteClickListener = fragment::onVoteClick
        } else {
            // The nullable path makes a false that arrives before inflation, or after the view is
            // destroyed, do nothing.
            fragment.view?.findViewById<View>(R.id.voteView)?.let { it.isVisible = false }
        }
    }
}
