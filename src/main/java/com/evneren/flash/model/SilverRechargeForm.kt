package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

/**
 * 银币充值表单
 */
data class SilverRechargeForm(
    @SerializedName("item_id") var itemId: String,
    @SerializedName("pay_type") var payType: String,
    @SerializedName("device_token") var deviceToken: String,
    @SerializedName("access_token") var accessToken: String
)
