/*
 * Handles a chosen emoji: it is always tracked as "popclick_037" with icon id, name and feed
 * fields. BIG_EXPRESSION and DYNAMIC icons are also posted at once as a comment from their
 * emojiText.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.widget.emoji.EmojiItem

class EmojiIconSelectedAction(private val fragment: ReadFragment, private val eventName: String) : (EmojiItem) -> Unit {
    override fun invoke(icon: EmojiItem) {
        BiUtil.trackPopClick("popclick_037", popId = eventName,
                value = arrayOf(icon.id, icon.name, fragment.feedData?.id,
                        fragment.feedData?.type,
                        fragment.feedData?.recPackageId))
        // Other kinds are only tracked; here posting follows the same order as a typed send.
        if (icon.kind == EmojiItem.EmojiIconKind.BIG_EXPRESSION ||
                icon.kind == EmojiItem.EmojiIconKind.DYNAMIC) {
            fragment.commentViewModel.postComment(icon.emojiText,
                    fragment.viewModel.readDuration, ReadViewModel.getReportParams())
            fragment.readRecViewModel.setVisible(true)
        }
    }

}
