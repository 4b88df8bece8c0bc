/*
 * Holder exposing its root view as containerView for the tag chips.
 */
package com.evneren.flash.ui.live.host.create

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

internal class TagViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
