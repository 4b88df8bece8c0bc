/*
 * Builds a new DanmuSpeedDialog on each call. Confirming stores the dialog's speed in
 * pageCountLive and saves it through feedRepo. Cancelling calls the fragment's onSpeedRefresh, and
 * speed changes go to its onSpeedLevelChanged.
 */
package com.evneren.flash.ui.read.v3

import android.content.DialogInterface
import com.evneren.flash.ui.read.DanmuSpeedDialog

class EmojiDialogFactory(private val fragment: ReadFragment) : () -> DanmuSpeedDialog {

    override fun invoke(): DanmuSpeedDialog {
        val dialog = DanmuSpeedDialog(fragment.requireContext())
        dialog.confirmCheck = DialogSelectionCallback(dialog, this)
        dialog.setOnCancelListener(DialogCancelListener(this))
        dialog.onSpeedChanged = fragment.onSpeedLevelChanged

        return dialog
    }

    /**
     * Holds the factory rather than the fragment and reaches the fragment through
     * factory.fragment.
     */
    private class DialogSelectionCallback(private val dialog: DanmuSpeedDialog, private val factory: EmojiDialogFactory) : () -> Boolean {
        override fun invoke(): Boolean {
            val fragment = factory.fragment
            fragment.viewModel.pageCountLive.value = dialog.speed
            fragment.viewModel.feedRepo.saveSpeed(dialog.speed)
            // False is returned after both the live value and the repository are updated.
            return false
        }

    }

    private class DialogCancelListener(private val factory: EmojiDialogFactory) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            factory.fragment.onSpeedRefresh()
        }

    }

}
