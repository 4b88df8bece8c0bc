/*
 * Holds one banner page's two alternative views, a plain image and an SVGA animation, of which
 * BannerAdapter shows one.
 */
package com.evneren.flash.ui.feed

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import com.opensource.svgaplayer.SVGAImageView

class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.bannerImageView)
    val svgaView: SVGAImageView = itemView.findViewById(R.id.bannerSvgaImageView)
}
