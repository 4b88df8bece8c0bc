/*
 * View holder for reason rows; LayoutContainer lets the delegate reach textView through the
 * holder.
 */
package com.evneren.flash.ui.report

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

internal class ReasonViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
