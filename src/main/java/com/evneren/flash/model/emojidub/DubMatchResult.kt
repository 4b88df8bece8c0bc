/*
 * Match outcome: a success flag plus a nullable room ID from "room_id".
 */
package com.evneren.flash.model.emojidub

import com.google.gson.annotations.SerializedName

data class DubMatchResult(val success: Boolean, @SerializedName("room_id") val roomId: String?)
