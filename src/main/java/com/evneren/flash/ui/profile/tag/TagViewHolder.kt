package com.evneren.flash.ui.profile.tag

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/**
 * Recycler holder whose item view is exposed as `containerView` for `LayoutContainer` view
 * lookups.
 */
class TagViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer
