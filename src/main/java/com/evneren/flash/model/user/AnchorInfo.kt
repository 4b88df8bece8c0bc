/*
 * Holds an online flag and live id, mapped by Gson from JSON.
 */
package com.evneren.flash.model.user

import com.google.gson.annotations.SerializedName

data class AnchorInfo(@SerializedName("is_online") var isOnline: Int, @SerializedName("live_id") var liveId: String?)
