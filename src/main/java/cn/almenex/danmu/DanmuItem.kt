/*
 * Holds one comment's content, timing and view holder, and status tracks its stage: 0 without a
 * holder, 1 with a holder attached, 2 to 4 showing, and 5 hidden. Items compare by startTime, so
 * the pending priority queue yields the earliest start first.
 */
package cn.almenex.danmu

import android.view.ViewGroup

class DanmuItem internal constructor(internal val id: String) : Comparable<DanmuItem> {

    var content: Any? = null
    var type = 0
    var startTime = 0L
    /**
     * Keeping the -1 default makes the scheduler ask the animator for realDuration when the item
     * is shown.
     */
    internal var duration = -1L
    internal var realDuration = 0L
    internal var showTime = 0L
    internal var enterExitDuration = 0L
    internal var offsetTime = 0L
    var tag: Any? = null
    internal var status = 0

    @JvmField
    var holder: DanmuViewHolder? = null

    fun isShowing(): Boolean {
        return status >= 2 && status < 5
    }

    fun setShowing(showing: Boolean) {
        if (showing) {
            this.status = 2
        } else {
            this.status = 5
        }
    }

    /**
     * Detaches the old holder's view from its parent before swapping, then resets status to 0 or
     * 1, which also drops any showing state.
     */
    fun setHolder(holder: DanmuViewHolder?) {
        val viewHolder = this.holder
        if (viewHolder != null) {
            val parent = viewHolder.view.parent
            if (parent != null) {
                val viewGroup = parent as ViewGroup
                viewGroup.removeView(viewHolder.view)
            }
        }
        this.holder = holder
        if (holder == null) {
            status = 0
        } else {
            status = 1
        }
    }

    /**
     * Equal start times compare as 0, so the queue gives no fixed order among them.
     */
    override fun compareTo(other: DanmuItem): Int {
        return when {
            this.startTime > other.startTime -> 1
            this.startTime == other.startTime -> 0
            else -> -1
        }
    }

    override fun toString(): String {
        return "DanmuItem(id='$id', content=$content, type=$type, startTime=$startTime, realDuration=$realDuration, showTime=$showTime, enterExitDuration=$enterExitDuration, offsetTime=$offsetTime, status=$status)"
    }

    companion object
}
