/*
 * Holds the theme list and effect list returned together; themes may be null.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

data class LiveThemeListData(
    @SerializedName("themes")
    val themes: List<LiveThemeData>?,
    @SerializedName("effects")
    var effects: List<LiveEffect>)
