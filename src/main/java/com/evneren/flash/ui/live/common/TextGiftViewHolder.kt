/*
 * Row holder for text gift messages, with synthetic view lookups through containerView.
 */
package com.evneren.flash.ui.live.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class TextGiftViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
