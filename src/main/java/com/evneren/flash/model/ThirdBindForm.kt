package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

/**
 * Body of POST api/user/third_login_bind: binds a verified mobile to a third-party account.
 */
data class ThirdBindForm(
    @SerializedName("mobile") var mobile: String,
    @SerializedName("smscode") var verifyCode: String,
    @SerializedName("device") var device: Int = 1,
    @SerializedName("type") var type: Int,
    @SerializedName("open_id") var openId: String,
    @SerializedName("avatar") var avatar: String?,
    @SerializedName("nickname") var nickname: String?,
    @SerializedName("province") var province: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("sex") var sex: Int = 0,
    @SerializedName("birthday") var birthday: String = "2000-01-01"
)
