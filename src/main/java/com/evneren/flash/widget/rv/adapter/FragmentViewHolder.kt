package com.evneren.flash.widget.rv.adapter

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A page of [BaseRecyclerAdapter]: a frame with its own id that the page's fragment is added to.
 */
class FragmentViewHolder(container: FrameLayout) : RecyclerView.ViewHolder(container) {

    val container: FrameLayout
        get() = itemView as FrameLayout

    companion object {
        /** A full-size frame with a generated id; its state is not saved, the fragment keeps its own. */
        fun create(parent: ViewGroup): FragmentViewHolder {
            val container = FrameLayout(parent.context)
            container.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            container.id = ViewCompat.generateViewId()
            container.isSaveEnabled = false
            return FragmentViewHolder(container)
        }
    }
}
