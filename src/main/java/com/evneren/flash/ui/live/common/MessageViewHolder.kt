/*
 * RecyclerView holder exposing its root as containerView, so synthetic view lookups work.
 */
package com.evneren.flash.ui.live.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

internal class MessageViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
