/*
 * A bottom sheet dialog that shows TraceInfo rows and reports which one was tapped. Callers set
 * selectedTrace, onItemClick and onCloseListener. onCreate builds a TraceAdapter, registers it on
 * multiTypeAdapter and attaches that adapter to the list. A row tap records the trace as selected
 * in the adapter and forwards it to onItemClick. The close button calls onCloseListener and then
 * dismisses.
 */
package com.evneren.flash.ui.creation.publish

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evneren.flash.R
import com.evneren.flash.model.activity.TraceInfo
import com.drakeet.multitype.ItemViewBinder
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.extensions.LayoutContainer

open class TraceListDialog(context: Context): BottomSheetDialog(context) {

    var traces: List<TraceInfo>? = null
    var onItemClick: ((View, TraceInfo) -> Unit)? = null
    var onCloseListener: ((View) -> Unit)? = null
    var selectedTrace: TraceInfo? = null

    var traceAdapter: TraceAdapter? = null

    val multiTypeAdapter = MultiTypeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_publish_activity_trace_list)
        // The behavior is configured before super.onCreate; with isHideable false, a swipe cannot
        // hide the sheet.
        val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).apply {
                isHideable = false
            }
        }
        super.onCreate(savedInstanceState)
        // Clears the sheet container's default background so only the inflated layout's background
        // shows.
        window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        // The lambda reads onItemClick when a row is tapped, so the callback can still be set or
        // replaced after onCreate.
        traceAdapter = TraceAdapter { view, trace ->
            onItemClick?.invoke(view, trace)
        }
        multiTypeAdapter.register(TraceInfo::class.java, traceAdapter!!)
        // Copied once here; changing the dialog's selectedTrace later does not reach the adapter.
        traceAdapter?.selectedTrace = selectedTrace
        findViewById<RecyclerView>(R.id.listView)?.adapter = multiTypeAdapter
    }

    /**
     * Runs once the content view is set, so the close button exists when its listener is attached;
     * the callback runs before dismiss.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<ImageView>(R.id.dialogClose)?.setOnClickListener {
            onCloseListener?.invoke(it)
            dismiss()
        }
    }

    class TraceAdapter(
        private val onItemClick: (view: View, info: TraceInfo) -> Unit
    ): ItemViewBinder<TraceInfo, RecyclerView.ViewHolder>() {

        /**
         * Updated by a row tap; each bind marks its row selected by comparing this value with the
         * item using equals.
         */
        var selectedTrace: TraceInfo? = null

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: TraceInfo) {
            holder as TraceViewHolder
            holder.containerView.findViewById<TextView>(R.id.titleView).text = item.title
            if (item.icon != null) {
                Glide.with(holder.containerView.findViewById<ImageView>(R.id.iconView))
                    .load(item.icon)
                    .transform(RoundedCornersTransformation(-1))
                    .into(holder.containerView.findViewById<ImageView>(R.id.iconView))
            } else {
                // a recycled row drops the icon of the trace it showed before
                Glide.with(holder.containerView.findViewById<ImageView>(R.id.iconView))
                    .clear(holder.containerView.findViewById<ImageView>(R.id.iconView))
            }
            // An empty or null description removes the line from layout rather than leaving a
            // blank gap.
            holder.containerView.findViewById<TextView>(R.id.descView).visibility =
                if (item.desc.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            holder.containerView.findViewById<TextView>(R.id.descView).text = item.desc
            // The click listener set in onCreateViewHolder reads this tag, so a recycled row
            // always reports the item it currently shows.
            holder.itemView.setTag(item)
            holder.itemView.isSelected = selectedTrace == item
        }

        override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            return TraceViewHolder(
                inflater.inflate(R.layout.view_publish_trace_list_item, parent, false).also {
                    // The selection is recorded before the callback runs, so onItemClick sees the
                    // adapter already updated.
                    it.setOnClickListener {
                        val trace = it.tag as TraceInfo
                        selectedTrace = trace
                        onItemClick(it, trace)
                    }
                }
            )
        }

    }

    /**
     * Exposes the row view as containerView, through which the binder finds its child views.
     */
    class TraceViewHolder(
        override val containerView: View
    ): RecyclerView.ViewHolder(containerView), LayoutContainer

    companion object {
    }

}
