/*
 * Sets the remaining ticket count on the vote view; the value is dropped when the fragment has no
 * view or voteView.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.evneren.flash.R

/** 剩余票数观察者 */
internal class RemainTicketObserver(private val fragment: ReadFragment) : Observer<Int> {
    override fun onChanged(value: Int) {
        fragment.view?.findViewById<com.evneren.flash.ui.read.view.ContentVoteView>(R.id.voteView)
            ?.setRemainTicketCount(value)
    }
}
