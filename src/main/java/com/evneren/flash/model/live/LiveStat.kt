package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

/**
 * Log tag for messages from this file.
 */
private const val TAG = "LiveStat"

/** The studio's figures of one live show, as the host sees them at its end. */
data class LiveStat(
    @SerializedName("live_num")
    val liveNum: Int = 0,
    /** In seconds. */
    @SerializedName("duration")
    val duration: Int = 0,
    @SerializedName("gold_amount")
    val goldAmount: String = "0",
    @SerializedName("follow_total")
    val followTotal: Int = 0
)
