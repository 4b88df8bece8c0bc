/*
 * Holds one danmu entry and builds it from comment data, converting nested replies recursively.
 * Equality and hashing use only the id, so entries that share an id count as the same item.
 */
package com.evneren.flash.model

import com.evneren.flash.widget.emoji.EmojiHelper

private const val TAG = "DanmuData"

data class DanmuData(
        var id: String,
        var content: CharSequence,
        var priority: Byte = 0,
        var replies: MutableList<DanmuData>? = null,
        var timeOffset: Long = TIME_AUTO,
        var isActive: Boolean = false,
        var isReplace: Boolean = false,
        var svgaUrl: String? = null
) {
    companion object {
        const val TIME_AUTO = 0L
        const val TIME_UNSET = -1L

        fun fromComment(data: CommentData): DanmuData {
            // Strip line breaks and <b/> tags, then cap the text at 30 characters
            val content = data.message.replace("\n+|\r+".toRegex(), "").replace("<b/>", "")
                    .let {
                        if (EmojiHelper.countEmojis(it) > 30) {
                            it.substring(0, 30)
                        } else it
                    }
            val replies = mutableListOf<DanmuData>()
            // A null comment list leaves replies empty rather than null, and each child goes
            // through the same cleanup.
            data.comments?.forEach {
                replies.add(fromComment(it))
            }
            // Priority is fixed at 0 and the remaining flags keep their defaults.
            return DanmuData(data.id, content, 0, replies, timeOffset = data.time)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DanmuData

        // Content, replies and every other field are ignored, so hashCode must stay keyed on id
        // alone.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
