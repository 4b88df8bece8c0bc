/*
 * Holds a claim request as mutable properties, each defaulted so an empty instance can be created
 * and then filled; SerializedName maps them to snake_case JSON keys.
 */
package com.evneren.flash.model.claim

import com.google.gson.annotations.SerializedName

data class ClaimForm(
    @SerializedName("obj_type") var objType: Int = 0,
    @SerializedName("obj_id") var objId: String = "",
    @SerializedName("chuman_number") var chumanNumber: String = "",
    @SerializedName("chuman_acount") var chumanAcount: String = "",
    @SerializedName("share_url") var shareUrl: String = "",
    @SerializedName("qq") var qq: String = "",
    @SerializedName("img_list_obj") var imgList: List<ImageObj> = mutableListOf(),
    @SerializedName("desc") var desc: String = ""
)
