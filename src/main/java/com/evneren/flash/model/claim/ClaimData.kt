/*
 * Represents one claim log entry mapped from JSON, and turns its creation time into a day string
 * through the shared dateFormater, caching the result on first access.
 */
package com.evneren.flash.model.claim

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ClaimData(
        @SerializedName("log_id") val logId: String?,
        @SerializedName("log_des") val logDesc: String?,
        @SerializedName("status") val status: Int,
        @SerializedName("create_time") val createTime: Long,
        @SerializedName("obj_id") val objId: String?,
        @SerializedName("obj_type") val objType: Int) {

    // Cached formatted date, excluded from JSON
    @Expose(serialize = false, deserialize = false)
    private var _date: String? = null

    val formatedDate: String
        get() {
            // A blank cache is treated like an unset one, so formatting is retried until it gives
            // text.
            if (_date.isNullOrBlank()) {
                // createTime is taken as seconds: 1600000000 becomes 1600000000000 milliseconds.
                _date = dateFormater.format(createTime * 1000)
            }
            return _date!!
        }

}
