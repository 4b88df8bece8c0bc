package com.evneren.flash.model

import com.google.gson.annotations.SerializedName
import com.evneren.flash.utils.pay.WxPayChannel

/**
 * 银币充值信息
 */
data class SilverRechargeInfo(
    @SerializedName("wpay_sign_info") val wxPayInfo: WxPayChannel.WXPayInfo,
    @SerializedName("alipay_sign_info") val aliPayInfo: Map<String, String>?
)
