/*
 * Limits the text an EditText accepts to MAX_LENGTH units as counted by EmojiHelper.countEmojis.
 * Input that would go past the limit is trimmed to fit, or rejected with a toast when no room is
 * left.
 */
package com.evneren.flash.ui.read

import android.text.InputFilter
import android.text.Spanned
import com.evneren.flash.widget.emoji.EmojiHelper
import com.evneren.lib.core.utils.ToastUtils

class CommentLengthFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // This is the room left after the replaced range is removed. For example, if dest counts
        // 28 and nothing is replaced, keep is 2.
        val keep = MAX_LENGTH - (EmojiHelper.countEmojis(dest) - (dend - dstart))
        if (keep <= 0) {
            ToastUtils.show("最多30个字哦")
            return ""
        }

        val sourceLength = EmojiHelper.countEmojis(source)
        if (keep >= sourceLength) {
            return null
        }

        var keepEnd = keep + start
        // Backs off one char so a surrogate pair is not split; if that leaves nothing, the input
        // is rejected.
        if (Character.isHighSurrogate(source[keepEnd - 1])) {
            --keepEnd
            if (keepEnd == start) {
                ToastUtils.show("最多30个字哦")
                return ""
            }
        }
        return source.subSequence(start, keepEnd)
    }

    companion object {
        const val MAX_LENGTH = 30
    }
}
