/*
 * Shows the leave-confirmation dialog whenever the view model's back-dialog message is non-empty,
 * and treats an empty message as no dialog.
 */
package com.evneren.flash.ui.live.host.create

import android.content.DialogInterface
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.dialog.FlashAlertDialog

internal class BackConfirmObserver(private val fragment: LiveCreateFragment) : Observer<String> {
    override fun onChanged(message: String) {
        // cancelBack sets the message back to empty, and this guard stops that reset from opening
        // another dialog.
        if (message.isNotEmpty()) {
            FlashAlertDialog.showConfirm(fragment.requireContext(),
                message,
                fragment.getString(R.string.text_not_back),
                {
                    fragment.viewModel.cancelBack()
                }, fragment.getString(R.string.text_confirm_back),
                {
                    fragment.requireActivity().finish()
                }
            ).setOnDismissListener(DialogInterface.OnDismissListener {
                fragment.viewModel.cancelBack()
            })
        }
    }
}
