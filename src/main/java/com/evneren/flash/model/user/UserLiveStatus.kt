/*
 * Online flag and live id of a user, read from JSON through Gson field names.
 */
package com.evneren.flash.model.user

import com.google.gson.annotations.SerializedName

private const val TAG = "UserLiveStatus"

data class UserLiveStatus(
    @SerializedName("is_online")
    val isOnline: Int,
    @SerializedName("live_id")
    val liveId: String?
)
