/*
 * Holds one inflated feed cell together with the fixed width and height the adapter applies on
 * every bind. Implementing LayoutContainer lets synthetic view accessors such as titleView resolve
 * inside containerView.
 */
package com.evneren.flash.ui.userspace

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evneren.flash.R
import kotlinx.android.extensions.LayoutContainer

class FeedViewHolder(
        override val containerView: View,
        val width: Int,
        val height: Int
) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    companion object {
        fun create(
                inflater: LayoutInflater,
                parent: ViewGroup,
                width: Int,
                height: Int
        ): FeedViewHolder {
            // attachToRoot is false because RecyclerView attaches the view itself.
            return FeedViewHolder(
                    inflater.inflate(R.layout.view_work_list_item, parent, false),
                    width, height
            )
        }
    }

}
