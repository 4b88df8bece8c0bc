package com.evneren.flash.ui.live.common

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Gift rows grow from zero scale when added and shrink away when removed; moves and changes keep
 * DefaultItemAnimator's behaviour. The durations are the ones the caller sets.
 */
class ScaleItemAnimator(private val recyclerView: RecyclerView) : DefaultItemAnimator() {

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        val view = holder.itemView
        view.animate().cancel()
        view.scaleX = 0F
        view.scaleY = 0F
        view.animate().scaleX(1F).scaleY(1F).setDuration(addDuration)
            .withEndAction { dispatchAddFinished(holder) }
            .start()
        return false
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        val view = holder.itemView
        view.animate().cancel()
        view.animate().scaleX(0F).scaleY(0F).setDuration(removeDuration)
            .withEndAction {
                view.scaleX = 1F
                view.scaleY = 1F
                dispatchRemoveFinished(holder)
            }
            .start()
        return false
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        item.itemView.animate().cancel()
        item.itemView.scaleX = 1F
        item.itemView.scaleY = 1F
        super.endAnimation(item)
    }
}
