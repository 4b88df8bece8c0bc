/*
 * Holds one inflated charge price row and exposes it as containerView so binders can look up its
 * child views.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

internal class ChargeViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
