/*
 * Gson model of one emoji; packageId carries no annotation, so it maps by its own field name.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName
import com.evneren.flash.widget.emoji.EmojiHelper

data class EmojiIcon(
        @SerializedName("emoji")
        var id: Int,
        @SerializedName("title_image")
        var image: String,
        var packageId: Int,
        @SerializedName("status")
        var status: Int,
        @SerializedName("mtime")
        var updateTime: Int,
        @SerializedName("sort")
        var sort: Int,
        @SerializedName("is_big")
        var size: Int = 0,
        @SerializedName("is_dynamic")
        var isDynamic: Int,
        @SerializedName("emoji_url")
        var emojiUrl: String?
) {
    /**
     * Only the value 1 marks big or dynamic; any other number yields the small or static tag.
     */
    val text get() = EmojiHelper.toEmojiTag(id, size == 1, isDynamic == 1)
}
