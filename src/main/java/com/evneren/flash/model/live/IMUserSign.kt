/*
 * Holds the single usersig string that Gson reads from JSON.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

data class IMUserSign(
    @SerializedName("usersig")
    val userSign: String
)
