/*
 * Binds selected media items to rounded thumbnails, each with a remove button that hands its item
 * back through onDeleteClickListener. The item travels on the button's tag, which is set on every
 * bind, so the single listener made per holder always serves the item that recycled holder
 * currently shows.
 */
package com.evneren.flash.ui.creation.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.evneren.flash.R
import com.evneren.flash.utils.Gallery
import kotlinx.android.synthetic.main.view_gallery_selection_item.*
import me.drakeet.multitype.ItemViewBinder

class SelectionAdapter(
    private val density: Float,
    private val onDeleteClickListener: (Gallery.MediaItem) -> Unit
) : ItemViewBinder<Gallery.MediaItem, SelectionViewHolder>() {
    /**
     * Four density-independent pixels in device pixels; e.g. density 2.75 gives 11, with toInt
     * dropping the fraction.
     */
    private val thumbSize = (density * 4).toInt()

    override fun onBindViewHolder(holder: SelectionViewHolder, item: Gallery.MediaItem) {
        holder.removeSelection.tag = item
        // The single-value override asks Glide for a square decode at the item's layout width,
        // then center-crops it and rounds the corners.
        Glide.with(holder.itemView.context).load(item.path)
            .override(holder.itemView.layoutParams.width).transform(
                CenterCrop(), RoundedCornersTransformation(thumbSize)
            ).into(holder.selectedItemImageView)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SelectionViewHolder {
        val view = inflater.inflate(
            R.layout.view_gallery_selection_item, parent, false
        )
        return SelectionViewHolder(view).apply {
            removeSelection.setOnClickListener(DeleteClickListener())
        }
    }

    private inner class DeleteClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // The cast depends on onBindViewHolder having already stored a MediaItem in the tag.
            onDeleteClickListener(view.tag as Gallery.MediaItem)
        }

    }
}
