package com.evneren.flash.ui.feed

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * Feed list view holder which contain a image view
 */
abstract class AbstractFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The view the adapter clears and cancels loads on when this holder is recycled.
     */
    abstract val imageView: ImageView
}
