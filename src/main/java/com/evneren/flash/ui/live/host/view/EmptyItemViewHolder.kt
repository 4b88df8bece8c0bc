/*
 * Holds an empty-list row. When darkTheme is true it restyles the row once at creation with the
 * primary text color, a dark background and a dark icon; otherwise the layout's own look is kept.
 */
package com.evneren.flash.ui.live.host.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import kotlinx.android.extensions.LayoutContainer

class EmptyItemViewHolder(override val containerView: View, private val darkTheme: Boolean) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {
    init {
        if (darkTheme) {
            itemView.findViewById<TextView>(R.id.nameTextView)
                .setTextColor(androidx.core.content.res.ResourcesCompat.getColor(itemView.resources, R.color.text_primary, null))
            itemView.setBackgroundResource(R.drawable.bg_live_list_empty_item_dark)
            itemView.findViewById<ImageView>(R.id.iconImageView).setImageResource(R.drawable.ic_item_none_dark)
        }
    }
}
