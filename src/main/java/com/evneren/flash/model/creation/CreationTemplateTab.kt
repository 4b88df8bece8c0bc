/*
 * Gson model of a template tab that pairs a numeric id with a title.
 */
package com.evneren.flash.model.creation

import com.google.gson.annotations.SerializedName

data class CreationTemplateTab(
    @SerializedName("tab_id")
    val tabId: Int,
    @SerializedName("title")
    val title: String
)
