/*
 * Holds one report reason that Gson reads from the JSON reason_id and title fields.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

private const val TAG = "ReportReason"
/**
 * 举报原因
 */

data class ReportReason(
    @SerializedName("reason_id")
    val id: Int,

    @SerializedName("title")
    val title: String
) {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it.
     */
    var tag: Any? = null
}
