/*
 * Holds a feed card's views, looked up once by id, plus the fixed width the adapter uses for
 * cropping and sizing. blurBgView is null when the layout lacks that view.
 */
package com.evneren.flash.ui.read

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R

internal class FeedViewHolder(
    private val containerView: View,
    val itemWidth: Int
) : RecyclerView.ViewHolder(containerView) {
    val titleView = containerView.findViewById<TextView>(R.id.titleView)
    val imageView = containerView.findViewById<ImageView>(R.id.imageView)
    var blurBgView = containerView.findViewById<ImageView>(R.id.blurBgImageView);
}
