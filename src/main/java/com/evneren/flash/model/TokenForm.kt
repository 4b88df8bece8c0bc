package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

/**
 * Body of POST api/user/token: trades a refresh token for a new token pair.
 */
data class TokenForm(
    @SerializedName("refresh_token") val refreshToken: String
)
