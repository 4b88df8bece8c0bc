package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

/**
 * 举报表单
 */
data class ReportForm(
    @SerializedName("obj_type") val objectType: Int,
    @SerializedName("obj_id") val objectId: String,
    @SerializedName("reason_id") val reasonId: String,
    @SerializedName("access_token") var accessToken: String? = null
)
