/*
 * Pairs a user profile with a live-stat record, mapped by Gson from "anchor_info" and
 * "studio_info".
 */
package com.evneren.flash.model.live

import com.cyvario.data_sdk.model.UserProfile
import com.google.gson.annotations.SerializedName

data class LiveStatInfo(
    @SerializedName("anchor_info")
    val anchor: UserProfile,
    @SerializedName("studio_info")
    val liveStat: LiveStat
)
