/*
 * Gson model for an install response that carries only a guest id string.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class InstallResult (
    @SerializedName("guest_id")
    val guestId: String
)
