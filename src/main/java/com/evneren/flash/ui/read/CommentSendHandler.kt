/*
 * Sends a comment typed in the reader's comment dialog: the text goes to the comment view model,
 * and then the send button click is logged as a popup click under the dialog's page name.
 */
package com.evneren.flash.ui.read

import com.evneren.flash.R
import com.evneren.flash.utils.analytics.BiUtil

internal class CommentSendHandler(private val fragment: ReadFragment, private val pageName: String) : (CharSequence, Any?) -> Unit {

    override fun invoke(sequence: CharSequence, extra: Any?) {
        val viewModel = fragment.viewModel
        // The comment is posted before tracking, stamped with the read time; extra is ignored.
        fragment.commentViewModel.postComment(sequence, viewModel.getReadElapsedMillis(), fragment.viewModel.buildStatParams())
        // The feed fields are read as nullable, so with no current feed the event is still logged,
        // carrying nulls in place of the feed values.
        BiUtil.trackClick(
            "popclick_039",
            pageObj = fragment,
            elementId = R.id.msgSendBtn,
            popId = pageName,
            value = arrayOf(
                fragment.currentFeed?.id,
                fragment.currentFeed?.type,
                fragment.currentFeed?.recPackageId
            )
        )
    }
}
