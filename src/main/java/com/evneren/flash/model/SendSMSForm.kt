package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

/**
 * 发送短信表单
 */

data class SendSMSForm(
    @SerializedName("mobile") val mobile: String,
    @SerializedName("device") val device: String
)
