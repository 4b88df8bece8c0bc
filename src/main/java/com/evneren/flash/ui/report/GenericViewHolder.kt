/*
 * Plain view holder for header and footer rows, exposing the inflated view through
 * LayoutContainer.
 */
package com.evneren.flash.ui.report

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

internal class GenericViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
