/*
 * Gson request body that adds a mobile number and SMS code to the account fields; device,
 * province, city, sex and birthday have defaults, so callers may omit them.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class DreamPixBindForm(
    @SerializedName("from_app")
    var fromApp: String,
    @SerializedName("from_sig")
    var sign: String,
    @SerializedName("from_uid")
    var uid: String,
    @SerializedName("from_time")
    var time: String,
    @SerializedName("mobile")
    var mobile: String,
    @SerializedName("smscode")
    var smscode: String,
    @SerializedName("device")
    var device: Int = 1,
    @SerializedName("avatar")
    var avatar: String?,
    @SerializedName("nickname")
    var nickname: String?,
    @SerializedName("province")
    var province: String? = null,
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("sex")
    var sex: Int = 0,
    @SerializedName("birthday")
    var birthday: String = "2000-01-01"
)
