/*
 * Gson model mapping the short JSON keys u, w and h to an image URL, width and height.
 */
package com.evneren.flash.model.claim

import com.google.gson.annotations.SerializedName

data class ImageObj(
    @SerializedName("u")
    var url: String,
    @SerializedName("w")
    var width: Int,
    @SerializedName("h")
    var height: Int
)
