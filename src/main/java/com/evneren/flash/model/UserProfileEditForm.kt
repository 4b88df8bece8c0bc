/*
 * Mutable profile-edit form that Gson writes under snake_case keys; strings default to empty and
 * sex to 0. A field set to null differs from one left untouched, because Gson leaves null fields
 * out by default but writes empty strings.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class UserProfileEditForm(
    @SerializedName("access_token") var accessToken: String? = "",
    @SerializedName("nickname") var nickname: String? = "",
    @SerializedName("sex") var sex: Int = 0,
    @SerializedName("birthday") var birthday: String? = "",
    @SerializedName("province") var province: String? = "",
    @SerializedName("city") var city: String? = "",
    @SerializedName("signature") var signature: String? = ""
)
