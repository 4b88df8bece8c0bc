/*
 * Gson model for the general and user background image lists, where the user list may be null,
 * plus upload count and size limits.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

data class BgImageList(
    @SerializedName("list")
    val list: List<BgImage>,
    @SerializedName("u_list")
    val userList: List<BgImage>?,
    @SerializedName("count_limit")
    var maxUploadCount: Int,
    @SerializedName("size_limit")
    var maxUploadSize: Int
)
