/*
 * Scales RecyclerView items from 0 to 1 when they are added and from 1 to 0 when they are removed,
 * each on its own view's property animator. The two sets hold holders whose add or remove finish
 * has not been dispatched yet. The end action and endAnimation both remove a holder from its set
 * before dispatching. Whichever runs first reports the finish, so it is reported once. Moves and
 * changes go straight to DefaultItemAnimator.
 */
package com.evneren.flash.ui.live.common

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Gift rows grow from zero scale when added and shrink away when removed; moves and changes keep
 * DefaultItemAnimator's behaviour. The durations are the ones the caller sets.
 */
class ScaleItemAnimator(private val recyclerView: RecyclerView) : DefaultItemAnimator() {

    /**
     * A holder is in this set only between the start of its add animation and the dispatch of its
     * finish.
     */
    private val runningAdds = mutableSetOf<RecyclerView.ViewHolder>()
    private val runningRemoves = mutableSetOf<RecyclerView.ViewHolder>()

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        val view = holder.itemView
        // A reused holder may still be animating, so its old animation is ended and reported
        // before its scale is set to 0.
        endAnimation(holder)
        view.scaleX = 0F
        view.scaleY = 0F
        runningAdds.add(holder)
        view.animate().scaleX(1F).scaleY(1F).setDuration(addDuration)
            .withEndAction { if (runningAdds.remove(holder)) dispatchAddFinished(holder) }
            .start()
        // false tells RecyclerView that no runPendingAnimations call is needed, because the
        // animation has already started.
        return false
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        val view = holder.itemView
        endAnimation(holder)
        runningRemoves.add(holder)
        view.animate().scaleX(0F).scaleY(0F).setDuration(removeDuration)
            .withEndAction {
                // The scale is restored so that a recycled view does not come back invisible.
                view.scaleX = 1F
                view.scaleY = 1F
                if (runningRemoves.remove(holder)) dispatchRemoveFinished(holder)
            }
            .start()
        return false
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        item.itemView.animate().cancel()
        item.itemView.scaleX = 1F
        item.itemView.scaleY = 1F
        // remove() returns true only while the holder is still tracked, so an end action that runs
        // later does not dispatch the finish again.
        if (runningAdds.remove(item)) dispatchAddFinished(item)
        if (runningRemoves.remove(item)) dispatchRemoveFinished(item)
        // The super call ends any move or change that DefaultItemAnimator is running for this
        // holder.
        super.endAnimation(item)
    }
}
