/*
 * Gson model for one trace entry: its id, title, description and icon.
 */
package com.evneren.flash.model.activity

import com.google.gson.annotations.SerializedName

data class TraceInfo(
    @SerializedName("trace_id")
    val traceId: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("desc")
    val desc: String?,
    @SerializedName("icon")
    val icon: Any?
)
