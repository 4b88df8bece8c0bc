/*
 * Gson model of an emoji package and its emojis; every constructor field but isDynamic has a
 * default.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

private const val TAG = "EmojiPackage"

data class EmojiPackage(
        @SerializedName("package_id")
        var id: Int = 0,
        @SerializedName("title_image")
        var image: String = "",
        @SerializedName("status")
        var status: Int = 1,
        @SerializedName("mtime")
        var updateTime: Int = 0,
        @SerializedName("sort")
        var sort: Int = 0,
        @SerializedName("is_big")
        var size: Int = 0,
        @SerializedName("is_dynamic")
        var isDynamic: Int
) {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, toString and copy.
     */
    @SerializedName("emoji_list")
    var emojiList: List<EmojiIcon> = listOf()

    companion object {
        const val SIZE_BIG = 1
    }
}
