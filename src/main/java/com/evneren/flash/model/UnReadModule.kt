/*
 * Gson-mapped payload pairing optional float-window activity data with unread data; either
 * property may be null.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

private const val TAG = "UnReadModule"
data class UnReadModule (
    @SerializedName("flow_window_activity") val floatWindowActivity: FloatWindowData? = null,
    @SerializedName("unread") val unread: UnRead? = null
)
