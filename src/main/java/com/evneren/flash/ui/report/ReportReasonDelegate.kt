/*
 * Binds each report reason to a selectable row. The row gets the title text, the reason as its
 * view tag, a selected state from selectedReasons and a background taken from the reason's own
 * tag.
 */
package com.evneren.flash.ui.report

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evneren.flash.R
import com.evneren.flash.model.ReportReason
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.view_report_reason_item.*

internal class ReportReasonDelegate(
    private val itemClickListener: View.OnClickListener
) : ItemViewBinder<ReportReason, ReasonViewHolder>() {

    // Set by the activity from the view model; null leaves every row unselected.
    var selectedReasons: Collection<ReportReason>? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ReasonViewHolder {
        // The listener is set once per holder and finds the tapped reason through the view tag
        // written at bind time.
        return ReasonViewHolder(inflater.inflate(R.layout.view_report_reason_item, parent, false)).apply {
            itemView.setOnClickListener(itemClickListener)
        }
    }

    override fun onBindViewHolder(holder: ReasonViewHolder, item: ReportReason) {
        holder.textView.text = item.title
        holder.itemView.tag = item
        holder.itemView.isSelected = selectedReasons?.contains(item) == true
        // Falls back to 0 when the reason's tag holds no drawable id.
        holder.itemView.setBackgroundResource(item.tag as? Int ?: 0)
    }
}
