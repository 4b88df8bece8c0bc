/*
 * Cancelling the save dialog disposes and clears the view model's loading task; saveState is left
 * unchanged.
 */
package com.evneren.flash.ui.profile

import android.content.DialogInterface

internal class ProgressDialogCancelListener(private val fragment : ProfileEditFragment) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        fragment.viewModel.apply {
            loadingTask?.dispose()
            loadingTask = null
        }
    }
}
