/*
 * Gson model for a floating window entry with an activity id, object type, jump type, title, title
 * image and jump URL. Gson fills jumpUrl from either jump_url or obj_url. The companion constants
 * give the link object type and the external and internal jump codes.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class FloatWindowData(
    @SerializedName("activity_id") val id: String?,
    @SerializedName("obj_type") val objType: Int,
    @SerializedName("obj_jump_type") val jumpType: Int,
    @SerializedName("title") val title: String?,
    @SerializedName(value = "jump_url", alternate = ["obj_url"]) val jumpUrl: String?,
    @SerializedName("title_image") val titleImage: String?
) {
    companion object {
        const val TYPE_LINK = 1
        const val JUMP_EXTERNAL = 1
        const val JUMP_INTERNAL = 2
    }
}
