/*
 * Handles the delete click. It first hides the download guide, then either refuses with a toast or
 * asks for confirmation before calling deleteFeed on the read recommendation view model.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import com.evneren.flash.R
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.lib.core.utils.ToastUtils

internal class DeleteClickHandler(
    private val readFragment: ReadFragment
) : (View) -> Unit {

    override fun invoke(clickView: View) {
        with(readFragment) {
            getViewModel().hideDownloadGuide()
            // While the user can still vote, deletion is refused with a message. Otherwise
            // deleteFeed runs only if the user confirms the dialog.
            if (getViewModel().voteController.isUserCanVote()) {
                ToastUtils.show(getString(R.string.msg_read_vote_work_delete))
            } else {
                FlashAlertDialog.Builder.showConfirm(
                    requireContext(),
                    getString(R.string.msg_delete_content),
                    getString(R.string.confirm),
                    { getReadRecViewModel().deleteFeed() }
                )
            }
        }
    }
}
