/*
 * Turns text with bracketed emoji tags into spannable text and finds image addresses for those
 * tags. toSpannable passes each tag that EmojiTextParser finds to SpanReplacer, which attaches an
 * EmojiSpan made by createSpan. A "[#" tag with no local drawable loads its image through an
 * EmojiTextModel, and the loader resolves that model with getEmojiUrl. Resolved addresses are kept
 * in one map that is locked on itself.
 */
package com.evneren.flash.widget.emoji

import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.evneren.flash.R
import com.evneren.flash.data.dao.EmojiDatabase
import com.evneren.lib.core.app.AppContext

/**
 * 表情帮助类
 */
object EmojiHelper {
    /**
     * Keyed by the whole tag, such as "[#1f4x]"; every access synchronizes on this map.
     */
    private val emojiUrlCache = HashMap<String, String>()


    fun isVEmojiTag(text: CharSequence): Boolean {
        // ex. [#23fdv]
        return text.startsWith("[") && text.endsWith("v]")
    }

    fun isXEmojiTag(text: CharSequence): Boolean {
        // ex. [#23fdx]
        return text.startsWith("[") && text.endsWith("x]")
    }

    fun toSpannable(text: CharSequence, refreshCallback: RefreshCallback? = null, tag: Any? = null): Spannable {
        val emojiHandler = SpanReplacer(refreshCallback, tag)
        return EmojiTextParser.parseEmojiText(text, emojiHandler)
    }

    /**
     * The hex is lowercase and unpadded, and the VIP suffix wins over the effect suffix. Example:
     * code 500 with hasEffect true and isVip false gives "[#1f4x]".
     */
    fun toEmojiTag(code: Int, hasEffect: Boolean, isVip: Boolean): String {
        val hex = Integer.toHexString(code)
        return when {
            isVip -> "[#${hex}v]"
            hasEffect -> "[#${hex}x]"
            else -> "[#${hex}]"
        }
    }

    fun countEmojis(text: CharSequence): Int {
        val serviceEmojiHandler = EmojiReplaceHandler(EmojiTagMatcher)
        return EmojiTextParser.parseEmojiText(text, serviceEmojiHandler).length
    }

    /**
     * On a cache miss the tag is stripped to its hex part, parsed and looked up in the database,
     * preferring emojiUrl and falling back to image. Example: "[#1f4v]" becomes "1f4", which is
     * code 500. A tag that does not parse or is not found returns null and stays uncached.
     */
    fun getEmojiUrl(text: String): String? {
        var result = synchronized(emojiUrlCache) {
            emojiUrlCache[text]
        }
        if (result == null) {
            var id = text
            id = id.replace("[#", "").replace("x]", "").replace("v]", "").replace("]", "")
            try {
                val code = Integer.parseInt(id, 16)
                val emojiIcon = EmojiDatabase.db.emojiDao().getIcon(code)
                if (emojiIcon != null) {
                    val emojiUrl = emojiIcon.emojiUrl
                    result = when {
                        !emojiUrl.isNullOrEmpty() -> emojiUrl
                        else -> emojiIcon.image
                    }
                    saveEmojiUrl(text, result)
                }
            } catch (e: Exception) {
            }
        }
        return result
    }

    fun saveEmojiUrl(text: String, url: String) = synchronized(emojiUrlCache) {
        emojiUrlCache[text] = url
    }

    private class SpanReplacer(private val callback: RefreshCallback?, private val tag: Any?) : (SpannableStringBuilder, Int, String) -> Unit {
        override operator fun invoke(ssb: SpannableStringBuilder, start: Int, text: String) {
            // A tag ending in "x]" gets the larger size only when a callback is given and that
            // callback is not a SelectionPreservingRefresher.
            val sync = callback == null || callback is SelectionPreservingRefresher
            val span = createSpan(text, !sync && text.endsWith("x]"))
            if (span == null) {
                ssb.append(text)
            } else {
                span.setRefreshCallback(callback)
                span.tag = tag
                // From API 21 the span is appended together with the text; on earlier levels the
                // text is appended first and then spanned from start to the new end.
                if (Build.VERSION.SDK_INT >= 21) {
                    ssb.append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    ssb.append(text)
                    ssb.setSpan(span, start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }
    
    fun createSpan(text: String): EmojiSpan? = createSpan(text, false)

    /**
     * The two reply markers map to one drawable and other tags go through EmojiCodeTable. An
     * unmapped "[#" tag still gets a span whose image is loaded remotely, and anything else
     * returns null.
     */
    fun createSpan(data: String, thumbnail: Boolean): EmojiSpan? {
        val drawableId = when (data) {
            "[<-]" -> R.drawable.ic_danmu_reply_2
            "[<=]" -> R.drawable.ic_danmu_reply_2
            else -> EmojiCodeTable.emojiDrawables[data]
        }


        if (drawableId != null || data.startsWith("[#") || data.startsWith("[#")) {
            val context = AppContext.getApplication()
            val size: Int
            if (thumbnail) {
                size = context.resources.getDimensionPixelOffset(R.dimen.emoji_big_size)
            } else {
                size = context.resources.getDimensionPixelOffset(R.dimen.emoji_size)
            }
            if (drawableId != null) return EmojiSpan(context, size, size, drawableId)
            return EmojiSpan(context, size, size, text = EmojiTextModel(data))
        }
        return null
    }
}
