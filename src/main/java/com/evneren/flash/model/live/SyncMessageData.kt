/*
 * Optional sync payload fields; hotNum is a string here, unlike StudioInfo's float.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

data class SyncMessageData(
    @SerializedName("hot_num")
    var hotNum: String? = null,
    @SerializedName("bg_image")
    var bgImage: String? = null,
    @SerializedName("theme")
    var theme: LiveTheme? = null
)
