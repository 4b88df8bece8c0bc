/*
 * Holds a single ImageView that is itself the row's item view.
 */
package com.evneren.flash.ui.live.host.view

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

internal class ImageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
