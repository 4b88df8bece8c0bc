/*
 * Append handler for EmojiTextParser: a token the predicate accepts is replaced by the character
 * "0", and any other token is appended unchanged. spanStart is not used.
 */
package com.evneren.flash.widget.emoji

import android.text.SpannableStringBuilder

class EmojiReplaceHandler(private val predicate: (emojiText: String) -> Boolean)
    : (SpannableStringBuilder, Int, String) -> Unit {
    override fun invoke(target: SpannableStringBuilder, spanStart: Int, emojiString: String) {
        if (predicate(emojiString)) {
            target.append("0")
        } else {
            target.append(emojiString)
        }
    }
}
