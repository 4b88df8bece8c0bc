package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

/**
 * 举报原因列表
 */
data class ReportReasonList(
    @SerializedName("list")
    val list: List<ReportReason>
)
