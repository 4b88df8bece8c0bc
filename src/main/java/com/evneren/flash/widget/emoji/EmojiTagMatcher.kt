/*
 * Matches text that starts with "[#", the prefix of hex-coded emoji tags.
 */
package com.evneren.flash.widget.emoji

object EmojiTagMatcher : (String) -> Boolean {
    override fun invoke(text: String): Boolean {
        return text.startsWith("[#") || text.startsWith("[#")
    }
}
