/*
 * Gson request body with a device token, timestamp, nonce and a device id under
 * dreampix_device_id, all non-null strings.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class InstallForm (
    @SerializedName("device_token")
    val deviceToken: String,

    @SerializedName("timestamp")
    val timestamp: String,

    @SerializedName("nonce")
    val nonce: String,

    @SerializedName("dreampix_device_id")
    val dreampixDeviceId: String
)
