/*
 * Sends a typed comment: the message is posted with the view model's read duration and report
 * params, readRecViewModel is set visible, and the send is then tracked under this action's
 * eventName.
 */
package com.evneren.flash.ui.read.v3

import com.evneren.flash.R
import com.evneren.flash.utils.analytics.BiUtil

class CommentSendAction(private val fragment: ReadFragment, private val eventName: String) : (CharSequence, Any?) -> Unit {
    override fun invoke(message: CharSequence, emoji: Any?) {
        fragment.commentViewModel.postComment(message,
                fragment.viewModel.readDuration, ReadViewModel.getReportParams())
        fragment.readRecViewModel.setVisible(true)
        // No view is passed, so R.id.msgSendBtn names the element.
        BiUtil.trackClick("popclick_039", null, fragment, elementId = R.id.msgSendBtn, popId = eventName,
                value = arrayOf(
                        fragment.feedData?.id, fragment.feedData?.type,
                        fragment.feedData?.recPackageId))
    }

}
