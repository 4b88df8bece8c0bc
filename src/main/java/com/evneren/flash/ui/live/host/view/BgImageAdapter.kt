/*
 * Binds BgImage items for a MultiType list into full-size, center-cropped ImageViews, loading each
 * one through Glide as a thumbnail URL sized to the screen.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.ResourceLoader.thumbnailUrl
import com.evneren.flash.R
import com.evneren.flash.model.live.BgImage
import me.drakeet.multitype.ItemViewBinder

internal class BgImageAdapter(context: Context) : ItemViewBinder<BgImage, ImageViewHolder>() {
    /**
     * The screen size is read once at construction and used as the thumbnail size requested for
     * every item.
     */
    private val screenWidth = context.resources.displayMetrics.widthPixels
    private val screenHeight = context.resources.displayMetrics.heightPixels

    override fun onBindViewHolder(holder: ImageViewHolder, item: BgImage) {
        val url = item.url

        // A missing URL shows the error drawable and makes no Glide request.
        if (url == null) {
            holder.imageView.setImageResource(R.drawable.ic_loading_error)
            return
        }

        val requestManager = Glide.with(holder.imageView)
        requestManager.load(url.thumbnailUrl(screenWidth, screenHeight))
            .into(holder.imageView)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ImageViewHolder {
        return ImageViewHolder(ImageView(parent.context).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            // -1 is MATCH_PARENT for both width and height.
            it.layoutParams = ViewGroup.LayoutParams(-1, -1)
        })
    }
}
