/*
 * Gson model that pairs a list of trace entries with an optional description text.
 */
package com.evneren.flash.model.activity

import com.google.gson.annotations.SerializedName

data class TraceInfoList(
    @SerializedName("list")
    val list: List<TraceInfo>,
    @SerializedName("trace_desc")
    val traceDesc: String?
)
