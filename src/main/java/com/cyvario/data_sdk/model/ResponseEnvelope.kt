/*
 * Wraps a JSON response as a Gson-mapped status code, message and typed payload, where code 0
 * means success.
 */
package com.cyvario.data_sdk.model

import com.google.gson.annotations.SerializedName

data class ResponseEnvelope<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val message: String,
    @SerializedName("data") val data: T
) {
    val isSuccess: Boolean get() = code == 0
}
