/*
 * Gson model of a token response: access and refresh tokens, expiry, bind flag and user id, with
 * @field placing each JSON name on the backing field Gson reads.
 */
package com.cyvario.data_sdk.model

import com.google.gson.annotations.SerializedName

data class TokenResult(
    @field:SerializedName("access_token")
    val accessToken: String,
    @field:SerializedName("refresh_token")
    val refreshToken: String,
    @field:SerializedName("expires_in")
    val expires: Long = 0,
    @field:SerializedName("is_bind")
    val bind: Int = 0,
    @field:SerializedName("uid")
    val userId: String? = ""
)
