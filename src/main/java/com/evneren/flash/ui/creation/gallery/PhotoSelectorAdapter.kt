/*
 * Binds gallery media items to square grid cells that show a center-cropped thumbnail, a duration
 * label for videos and a check mark that reflects whether the item's path is in the selection set.
 * Click listeners are attached once per holder in onCreateViewHolder and find the clicked item
 * through the view tags written on every bind.
 */
package com.evneren.flash.ui.creation.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.evneren.flash.R
import com.evneren.flash.utils.Gallery
import com.evneren.flash.utils.TimeFormatUtils
import kotlinx.android.synthetic.main.view_photo_selector_item.*
import me.drakeet.multitype.ItemViewBinder

internal class PhotoSelectorAdapter(
    private val itemSize: Int,
    private val selection: Set<String>,
    private val onImageClickListener: View.OnClickListener,
    private val onCheckClickListener: View.OnClickListener
) : ItemViewBinder<Gallery.MediaItem, PhotoViewHolder>() {
    override fun onBindViewHolder(holder: PhotoViewHolder, item: Gallery.MediaItem) {
        // Cells are forced square at itemSize, the same size Glide is asked to decode.
        holder.itemView.layoutParams.width = itemSize
        holder.itemView.layoutParams.height = itemSize
        // Any mime containing "video", such as video/mp4, counts as a video.
        val isVideo = item.mime.contains("video")

        // Set on every bind, since holders are reused and an image could otherwise inherit a
        // video's label.
        holder.mediaInfoView.visibility = if (isVideo) View.VISIBLE else View.GONE
        if (isVideo) {
            holder.mediaInfoView.text = TimeFormatUtils.formatDuration(item.duration)
        }
        // The view ties the load to the lifecycle of the screen that hosts it.
        Glide.with(holder.itemView).load(item.path)
            .override(itemSize, itemSize).centerCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.imageView)

        // The set holds paths, so items match by path rather than by object identity.
        val isSelected = selection.contains(item.path)

        holder.checkImageView.isSelected != isSelected
        holder.checkImageView.isSelected = isSelected

        // Tags are rewritten on each bind so the shared listeners get the item this recycled
        // holder now shows.
        holder.itemView.tag = item
        holder.checkImageView.tag = item
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PhotoViewHolder {
        val root = inflater.inflate(
            R.layout.view_photo_selector_item, parent, false
        )
        return PhotoViewHolder(root).apply {
            this.itemView.setOnClickListener(onImageClickListener)
            this.checkImageView.setOnClickListener(onCheckClickListener)
        }
    }
}
