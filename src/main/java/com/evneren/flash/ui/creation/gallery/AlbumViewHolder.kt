/*
 * Wraps one album row's inflated view so it can be reached as a layout container.
 */
package com.evneren.flash.ui.creation.gallery

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class AlbumViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
