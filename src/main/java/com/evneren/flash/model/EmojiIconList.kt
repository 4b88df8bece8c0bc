/*
 * Gson wrapper for the emoji array under the JSON key list.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class EmojiIconList(
        @SerializedName("list")
        val list: List<EmojiIcon>
)
