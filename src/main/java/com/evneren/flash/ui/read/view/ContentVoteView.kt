/*
 * Shows a vote panel with title, rank, vote total and remaining tickets, a vote button, and a
 * short-lived counter of tickets just spent. Property setters push each value into its child,
 * found through findChild. showTicketIncrease raises and shows the counter, then schedules
 * hideIncNumTask, which fades it and hands off to IncNumHider to clear it.
 */
package com.evneren.flash.ui.read.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.evneren.flash.R
import com.evneren.flash.widget.ImageNumView

class ContentVoteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // The layout is inflated first so the findChild calls below can resolve its children. The
        // counter starts transparent and gone, the same state IncNumHider leaves it in.
        View.inflate(context, R.layout.view_content_vote, this)
        (findChild(R.id.voteBtn) as LinearLayout).setOnClickListener {
            onVoteClickListener?.invoke(it)
        }
        (findChild(R.id.voteIncNumView) as ImageNumView?)?.alpha = 0f
        findChild(R.id.voteIncNumView)?.let { it.isVisible = false }
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Setting true hides the vote button, deactivates the info panel and swaps in the stopped
     * background. Setting false restores all three.
     */
    var voteStopped: Boolean = false
        set(value) {
            field = value
            (findChild(R.id.voteBtn) as LinearLayout).isVisible = !value
            (findChild(R.id.voteInfoLayout) as RelativeLayout).isActivated = !value
            if (value) {
                findChild(R.id.voteInfoLayout)?.setBackgroundResource(R.drawable.bg_read_vode_info_stopped)
            } else {
                findChild(R.id.voteInfoLayout)?.setBackgroundResource(R.drawable.bg_read_vode_info)
            }
        }

    var remainTicketCount: Int = 0
        set(value) {
            field = value
            (findChild(R.id.remainTicketView) as TextView?)?.text = context.getString(R.string.read_remain_ticket_view, value)
        }
    var onVoteClickListener: ((View) -> Unit)? = null

    /** Updates the remaining tickets and briefly shows how many were spent. */
    fun showTicketIncrease(newRemainTicketCount: Int) {
        val oldTickets = remainTicketCount
        remainTicketCount = newRemainTicketCount
        // Spent tickets are old minus new: going from 5 to 3 gives 2. A rise or no change shows
        // nothing.
        val increaseNum = (oldTickets - newRemainTicketCount)
        if (increaseNum > 0) {
            // Cancelling both the pending hide and the running fade lets rapid votes add up. A
            // cancelled fade skips its end action, so number is not reset, and spends of 2 then 1
            // show 3.
            removeCallbacks(hideIncNumTask)
            findChild(R.id.voteIncNumView)?.let {
                it.animate().cancel()
                it.alpha = 1f
                it.isVisible = true
                it.findViewById<ImageNumView>(R.id.voteIncNumView).run {
                    number += increaseNum
                }
            }
            postDelayed(hideIncNumTask, 1000)
        }
    }

    var contentVoteCount: String = "0"
        set(value) {
            field = value
            findChild(R.id.ticketCountView)?.let {
                (it as TextView).text = context.getString(R.string.read_vote_count, value)
            }
        }

    var order: String = ""
        set(value) {
            field = value
            (findChild(R.id.orderTextView)as TextView?)?.text = context.getString(R.string.read_order_num, value)
        }

    var title: String? = null
        set(value) {
            field = value
            (findChild(R.id.voteTitleView)as TextView?)?.text = value
        }

    /** Looks up a child view by id, caching the result. */
    fun findChild(id: Int): View? {
        // The map is created on first lookup. Ids that are not found are not cached, so they are
        // searched again on each call.
        val cache = viewCache ?: hashMapOf<Int, View>().also {
            viewCache = it
        }
        return cache[id] ?: findViewById<View>(id)?.also { cache[id] = it }
    }

    private val hideIncNumTask = Runnable {
        findChild(R.id.voteIncNumView)?.run {
            animate()
                    .alpha(0f)
                    .withEndAction(IncNumHider(this as ImageNumView))
                    .setDuration(100)
                    .start()
        }
    }

    /**
     * Runs only when the 100 ms fade ends normally. It hides the counter and zeroes it, so the
     * next spend counts from scratch.
     */
    private class IncNumHider(private val v: ImageNumView) : Runnable {
        override fun run() {
            v.isVisible = false
            v.number = 0
        }
    }
}
