/*
 * Gson-mapped upload token pair: the token is declared non-null, while the key is nullable.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

private const val TAG = "UpToken"
data class UpToken(
    @SerializedName("up_token") val token: String,
    @SerializedName("key") val key:String?
)
