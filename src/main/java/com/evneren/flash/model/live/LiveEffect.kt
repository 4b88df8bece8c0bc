/*
 * Gson model of one live effect, whose url is read from either "url" or "title_image".
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

data class LiveEffect(
    @SerializedName("id")
    var id: Int,
    @SerializedName("title")
    var title: String?,
    @SerializedName("cover_img")
    var thumb: String?,
    @SerializedName(value = "url", alternate = ["title_image"])
    var url: String?,
    @SerializedName("w")
    var width: Int,
    @SerializedName("h")
    var height: Int
) {
    /**
     * Gson skips this transient flag in both directions, so it always starts false.
     */
    @Transient
    var isShown: Boolean = false
}
