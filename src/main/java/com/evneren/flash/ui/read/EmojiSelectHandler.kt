/*
 * Handles picking an emoji in the comment dialog: each pick is logged as popclick_037 with the
 * emoji's key and name and the current feed's values, and some kinds are also posted as a comment.
 */
package com.evneren.flash.ui.read

import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.widget.emoji.EmojiItem

internal class EmojiSelectHandler(private val fragment: ReadFragment, private val pageName: String) : (EmojiItem) -> Unit {

    override fun invoke(icon: EmojiItem) {
        BiUtil.trackPopClick(
            "popclick_037",
            popId = pageName,
            value = arrayOf(
                icon.key,
                icon.name,
                fragment.currentFeed?.id,
                fragment.currentFeed?.type,
                fragment.currentFeed?.recPackageId
            )
        )
        // Only big and dynamic emoji are posted as a comment right away, stamped with the time
        // read so far.
        if (icon.kind == EmojiItem.EmojiIconKind.BIG_EXPRESSION || icon.kind == EmojiItem.EmojiIconKind.DYNAMIC) {
            // The posted text is the emoji's emojiText, not its key or name, and the stat params
            // come from the reader's view model.
            fragment.commentViewModel.postComment(
                icon.emojiText,
                fragment.viewModel.getReadElapsedMillis(),
                fragment.viewModel.buildStatParams()
            )
        }
    }
}
