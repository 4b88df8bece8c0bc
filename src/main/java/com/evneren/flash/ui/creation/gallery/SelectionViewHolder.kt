/*
 * Holder for selection thumbnails that exposes its root as the container for synthetic view
 * lookups.
 */
package com.evneren.flash.ui.creation.gallery

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class SelectionViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer
