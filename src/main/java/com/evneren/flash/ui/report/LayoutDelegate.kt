/*
 * Binds a row that shows a fixed layout and no item data, inflating layoutId for each holder and
 * attaching the given click listener on each bind.
 */
package com.evneren.flash.ui.report

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evneren.flash.R
import com.drakeet.multitype.ItemViewBinder

internal class LayoutDelegate<T>(
    private val layoutId: Int = R.layout.view_report_reason_head,
    private val clickListener: View.OnClickListener? = null
) : ItemViewBinder<T, GenericViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GenericViewHolder {
        return GenericViewHolder(inflater.inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: GenericViewHolder, item: T) {
        holder.itemView.setOnClickListener(clickListener)
        // Only footer items carry state: a disabled view does not run its click listener, so
        // submit stays off until a reason is chosen.
        if (item is ReportFooter) {
            holder.itemView.isEnabled = item.enabled
        }
    }
}
