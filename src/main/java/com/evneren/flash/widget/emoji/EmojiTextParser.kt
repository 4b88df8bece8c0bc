/*
 * Copies text into a Spannable in one pass, resolving backslash escapes. Each bracketed token,
 * from '[' to the next ']', is handed to emojiAppendHandler together with the result's current
 * length.
 */
package com.evneren.flash.widget.emoji

import android.text.Spannable
import android.text.SpannableStringBuilder

/**
 * Emoji text parser.
 */
object EmojiTextParser {

    @JvmStatic
    fun parseEmojiText(
        text: CharSequence,
        emojiAppendHandler: (target: SpannableStringBuilder, spanStart: Int, emojiString: String) -> Unit
    ): Spannable {
        val result = SpannableStringBuilder()
        val emojiBuilder = StringBuilder()
        var emojiMatching = false
        var escape = false
        text.forEach {
            when {
                // Handles the character after a backslash: \[ yields a literal '[' that starts no
                // token, \n and \r become newlines, \t and \b vanish, and anything else keeps its
                // backslash.
                escape -> {
                    escape = false
                    when(it) {
                        '\\' -> result.append('\\')
                        '[' -> result.append('[')
                        'n', 'r' -> result.append('\n')
                        't', 'b' -> {
                            // ignored
                        }
                        else -> result.append('\\').append(it)
                    }
                }
                // A new '[' discards any unclosed token: "[a[#01]" passes only "[#01]" to the
                // handler and loses "[a".
                it == '[' -> {
                    emojiBuilder.clear()
                    emojiBuilder.append(it)
                    emojiMatching = true
                }
                it == ']' && emojiMatching -> {
                    emojiMatching = false
                    emojiBuilder.append(it)
                    emojiAppendHandler.invoke(
                        result,
                        result.length,
                        emojiBuilder.toString()
                    )
                }
                it == ']' && !emojiMatching -> result.append(it)
                // Inside a token, backslashes are copied verbatim, because this branch comes
                // before the escape check.
                emojiMatching -> emojiBuilder.append(it)
                it == '\\' -> escape = true
                else -> result.append(it)
            }
        }
        // An unclosed token at the end is appended as plain text.
        if (emojiMatching) {
            result.append(emojiBuilder)
        }
        return result
    }
}
