package com.evneren.flash.ui.creation.publish

import android.content.Context
import android.view.View
import com.evneren.flash.model.activity.TraceInfo

/**
 * The publish screen's activity (trace) picker: TraceListDialog under the names PublishActivity
 * uses. A picked row calls onTraceSelected, the close button calls onViewClick.
 */
class ActivityTraceSelectDialog(context: Context) : TraceListDialog(context) {

    var onTraceSelected: ((View, TraceInfo) -> Unit)?
        get() = onItemClick
        set(value) {
            onItemClick = value
        }

    var onViewClick: ((View) -> Unit)?
        get() = onCloseListener
        set(value) {
            onCloseListener = value
        }

    val traceBinder: TraceAdapter?
        get() = traceAdapter
}
