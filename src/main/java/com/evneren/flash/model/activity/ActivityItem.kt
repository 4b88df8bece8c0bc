/*
 * Holds one activity image entry with its jump target and a locally cached copy of the image.
 */
package com.evneren.flash.model.activity

import com.google.gson.annotations.SerializedName
import java.io.File

data class ActivityItem(
    @SerializedName("jump_type")
    var jumpType: Int? = 0,
    @SerializedName("jump_url")
    var jumpUrl: String? = "",
    @SerializedName("title_image")
    var titleImage: String? = ""
) {

    var cachedImage: File? = null

    fun isSVGA(): Boolean {
        // A null titleImage counts as not SVGA, and the suffix check is case-sensitive.
        return titleImage?.endsWith(".svga") ?: false
    }
}
