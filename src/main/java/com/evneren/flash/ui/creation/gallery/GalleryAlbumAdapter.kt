/*
 * Binds album rows for a multitype list and tracks which album is highlighted. Each row's view
 * carries its album in its tag. A row click first goes to the outer listener, then stores that tag
 * as the selection and refreshes every row so the selected one is marked. With no selection, the
 * album whose id is "all" is shown as selected.
 */
package com.evneren.flash.ui.creation.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.evneren.flash.R
import com.evneren.flash.utils.Gallery.Album
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import me.drakeet.multitype.ItemViewBinder

class GalleryAlbumAdapter(private val density : Float, val onClickListener : View.OnClickListener) : ItemViewBinder<Album, RecyclerView.ViewHolder>() {

    /**
     * Converts eight density-independent pixels to pixels and truncates the result, so a density
     * of 2.75 gives 22.
     */
    private val cornerRadius = (8f * density).toInt()
    private var selectedAlbum : Any? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Album) {
        val viewHolder = holder as AlbumViewHolder
        val album = item
        viewHolder.containerView.tag = album
        viewHolder.containerView.isSelected = album == selectedAlbum || (selectedAlbum == null && album.id == "all")
        viewHolder.containerView.findViewById<TextView>(R.id.titleView).text = album.displayName
        viewHolder.containerView.findViewById<TextView>(R.id.imageCountView).text = viewHolder.containerView.resources.getString(R.string.gallery_album_image_count, album.photos.size)

        Glide.with(viewHolder.containerView.context)
            .load(album.image)
            .transforms(
                CenterCrop(),
                RoundedCornersTransformation(cornerRadius)
            )
            .override(viewHolder.containerView.findViewById<ImageView>(R.id.albumImageView).layoutParams.width)
            .into(viewHolder.containerView.findViewById<ImageView>(R.id.albumImageView))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.view_gallery_album_list_item, parent, false)
        itemView.setOnClickListener(AlbumItemClickListener(this))
        return AlbumViewHolder(itemView)
    }

    fun selectAlbum(album : Any?) {
        selectedAlbum = album
        try {
            // Any exception from the refresh is dropped, but the new selection is still kept and
            // shows on the next bind.
            adapter.notifyDataSetChanged()
        } catch (e : Exception) {}

    }

    private class AlbumItemClickListener(private val adapter : GalleryAlbumAdapter) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The outer listener runs before the selection changes, so it still sees the
            // previously selected album.
            adapter.onClickListener.onClick(v)
            adapter.selectAlbum(v?.tag)
        }
    }
}
