/*
 * Sets the vote view's remaining ticket count from each emission, and skips the update when there
 * is no fragment view or vote view.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.ui.read.view.ContentVoteView

internal class TicketCountObserver(private val fragment: ReadFragment) : Observer<Int> {
    override fun onChanged(value: Int?) {
        fragment.view?.findViewById<ContentVoteView>(R.id.voteView)?.remainTicketCount = value!!
    }
}
