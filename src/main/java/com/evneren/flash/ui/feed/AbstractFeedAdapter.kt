/*
 * Base binder for feed items, each shown in a holder with an image, carrying a category id, a view
 * type and optional click and show callbacks. On recycle it blanks the image and cancels its Glide
 * load.
 */
package com.evneren.flash.ui.feed

import android.view.View
import com.bumptech.glide.Glide
import com.evneren.flash.model.feed.FeedData
import com.drakeet.multitype.ItemViewBinder

/**
 * Feed list data delegate
 */
abstract class AbstractFeedAdapter<VH: AbstractFeedViewHolder>(val cateId: String, val viewType: Int, open val onItemClick: ((feed: FeedData) -> Unit)?) : ItemViewBinder<FeedData, VH>() {
    var showListener: ((view: View, model: FeedData) -> Unit)? = null

    override fun onViewRecycled(holder: VH) {
        holder.imageView.setImageResource(0)
        Glide.with(holder.itemView.context).clear(holder.imageView) //取消图片加载
        super.onViewRecycled(holder)
    }
}
