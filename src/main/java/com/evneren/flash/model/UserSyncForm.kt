/*
 * Device sync payload pairing the access token with device details. Only deviceType has a default
 * (1), so every other field must be supplied, and channel is written under the location key.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class UserSyncForm(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("device_brand") val brand: String,
    @SerializedName("device_token") val deviceToken: String,
    @SerializedName("device_type") val deviceType: Int = 1,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("location") val channel: String,
    @SerializedName("dreampix_device_id") val dreampixDeviceId: String
)
