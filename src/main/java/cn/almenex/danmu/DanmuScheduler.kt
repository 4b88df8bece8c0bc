/*
 * Holds the two item collections the player's frame loop walks: pending, ordered by startTime, and
 * showing, in start order. show resolves an item's duration and marks it showing, but returns
 * early when the duration is not positive. remove fires onExpire, resets timing and recycles.
 * recycle detaches the holder's view and hands the holder to the adapter and then to the player's
 * pool.
 */
package cn.almenex.danmu

import android.util.Log
import java.util.LinkedList
import java.util.PriorityQueue

class DanmuScheduler internal constructor(internal val player: DanmuPlayer, internal val animator: DanmuAnimator) {

    internal val pending = PriorityQueue<DanmuItem>()
    internal val showing = LinkedList<DanmuItem>()

    internal fun show(item: DanmuItem, time: Long) {
        // realDuration is computed only while duration keeps its -1 default; otherwise the
        // existing realDuration is used unchanged.
        if (item.duration == -1L) {
            item.realDuration = animator.getDuration(player, item)
        }
        if (item.realDuration <= 0) {
            if (DanmuPlayer.isDebug()) {
                Log.d("DanMu", "onViewShow:calc duration failed $item")
            }
            return
        }
        item.setShowing(true)
        item.showTime = time
        animator.onShow(player, item)
        if (DanmuPlayer.isDebug()) {
            Log.d("DanMu", "onViewShow: $item")
        }
    }

    internal fun remove(item: DanmuItem) {
        if (DanmuPlayer.isDebug()) {
            Log.d("DanMu", "removeDanmu:$item, isEmpty=${isIdle()}")
        }
        player.notifyHide(item)
        item.setShowing(false)
        item.showTime = 0L
        item.offsetTime = 0L
        recycle(item)
    }

    /**
     * Clears item.holder first, which also removes the view from its parent, then runs the adapter
     * hook before returning the holder to the pool.
     */
    internal fun recycle(item: DanmuItem) {
        val holder = item.holder
        item.setHolder(null)
        if (holder != null) {
            player.removeView(holder.view)
            player.adapter.recycleViewHolder(holder)
            player.recycleHolder(holder)
        }
    }

    fun isIdle(): Boolean {
        return pending.isEmpty() && showing.isEmpty()
    }

    fun clear() {
        for (item in showing) {
            recycle(item)
        }
        for (item in pending) {
            recycle(item)
        }
        // Recycling leaves each item at status 0, so items cleared here report as not showing.
        pending.clear()
        showing.clear()
    }
}
