/*
 * Holds the inflated follow-list row view; LayoutContainer lets synthetic view lookups resolve
 * through it.
 */
package com.evneren.flash.ui.relation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class AnchorViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
