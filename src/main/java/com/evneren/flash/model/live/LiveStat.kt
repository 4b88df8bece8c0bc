package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

/**
 * goldAmount keeps the server's string form, while the other counts parse as Int.
 */
data class LiveStat(
    @SerializedName("live_num")
    val liveNum: Int,
    @SerializedName("studio_time")
    val duration: Int,
    @SerializedName("follow_total")
    val followTotal: Int,
    @SerializedName("gold_amount")
    val goldAmount: String,
)
