/*
 * Handles the delete button: while a vote on the work is visible it only shows a toast, otherwise
 * it asks for confirmation and leaves deletion to DeleteConfirmAction.
 */
package com.evneren.flash.ui.read

import android.view.View
import com.evneren.flash.R
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.lib.core.utils.ToastUtils

/**
 * fragment is public because DeleteConfirmAction reaches the view model through this handler.
 */
internal class DeleteClickHandler(val fragment: ReadFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        // Refresh is hidden before the vote check, so it is hidden even when deletion is refused.
        fragment.viewModel.hideRefresh()
        if (fragment.viewModel.voteController.voteInfo?.isVisible == true) {
            ToastUtils.show(fragment.getString(R.string.msg_read_vote_work_delete))
            return
        }
        FlashAlertDialog.showConfirm(
            fragment.requireContext(),
            fragment.getString(R.string.msg_delete_content),
            fragment.getString(R.string.confirm),
            DeleteConfirmAction(this)
        )
    }
}
