/*
 * Request body for creating a live studio, serialized by Gson under the snake_case keys on each
 * property. Its defaults are type 1 and empty strings. The background image and theme stay null
 * unless set, so Gson's default settings leave them out.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

private const val TAG = "LiveCreationForm"

data class LiveCreationForm(
    @SerializedName("studio_type")
    var type: Int = 1,
    @SerializedName("studio_cover")
    var coverImage: String = "",
    @SerializedName("studio_title")
    var title: String = "",
    @SerializedName("studio_label")
    var labels: String = "",
    @SerializedName("province")
    var province: String = "",
    @SerializedName("city")
    var city: String = "",
    @SerializedName("bgm_img")
    var bgImage: String? = null,
    @SerializedName("studio_elements")
    var themeData: LiveTheme? = null,
) {

}
