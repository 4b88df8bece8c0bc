/*
 * Parcelable image size and URL parsed by Gson, where max_height and max_width also accept plain
 * height and width keys.
 */
package com.evneren.flash.model.feed

import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * file and id are transient, so Gson neither reads nor writes them.
 */
@kotlinx.parcelize.Parcelize
data class ImageData(
    @SerializedName("url")
    var url: String,
    @SerializedName(value = "max_height", alternate = ["height"])
    var maxHeight: Int,//max_height
    @SerializedName(value = "max_width", alternate = ["width"])
    var maxWidth: Int,//max_width
    @Transient
    var file: String? = null,
    @Transient
    var id: String? = null
) : Parcelable {
}
