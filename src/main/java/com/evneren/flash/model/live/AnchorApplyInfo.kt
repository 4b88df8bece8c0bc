/*
 * Gson model for an anchor application's status, title, review label, jump link and unread count.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

private const val TAG: String = "AnchorApplyInfo"
/**
 * All parameters have defaults, so JSON keys that are missing keep them.
 */
data class AnchorApplyInfo (
    @SerializedName("jump_url")
    var jumpUrl: String? = "",
    @SerializedName("review_status_name")
    var reviewStatusName: String? = "",
    //0未申请，1申请中，2通过，3驳回，4封禁
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("title")
    var title: String? = "",
    @SerializedName("unread")
    var unread: Int = 0
)
