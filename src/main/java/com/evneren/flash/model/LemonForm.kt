/*
 * Gson request body that names a target by object type and id, with a lemon_num count; num and
 * accessToken stay reassignable.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class LemonForm (
    @SerializedName("obj_type")
    val objectType: Int,
    @SerializedName("obj_id")
    val objectId: String,
    @SerializedName("lemon_num")
    var num: Int,
    @SerializedName("access_token")
    var accessToken: String? = null
)
