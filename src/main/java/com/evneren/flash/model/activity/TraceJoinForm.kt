/*
 * Mutable Gson body for joining a trace, with an object reference and voice details under
 * snake_case keys. String fields default to empty and integers to zero, so a no-argument instance
 * exists.
 */
package com.evneren.flash.model.activity

import com.google.gson.annotations.SerializedName

data class TraceJoinForm(
    @SerializedName("access_token")
    var accessToken: String? = "",
    @SerializedName("trace_id")
    var traceId: String? = "",
    @SerializedName("obj_id")
    var objId: String? = "",
    @SerializedName("obj_type")
    var objType: Int = 0,
    @SerializedName("voice_type")
    var voiceType: Int = 0,
    @SerializedName("voice_url")
    var voiceUrl: String? = ""
)
