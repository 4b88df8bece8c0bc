/*
 * Text payload used by text and system messages; content is declared non-null.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

data class TextMessageData(
    @SerializedName("content")
    val content: String
)
