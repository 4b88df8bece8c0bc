/*
 * Cancelling the upload dialog sets uploading to false and cancels and clears both avatar tasks;
 * that false value also reaches NicknameLoadingObserver, which dismisses the dialog.
 */
package com.evneren.flash.ui.profile

import android.content.DialogInterface

internal class NicknameLoadingCancelListener(private val fragment : ProfileEditFragment) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        fragment.avatarViewModel.apply {
            uploading.setValue(false)
            uploadTask?.cancel()
            uploadTask = null
            updateTask?.dispose()
            updateTask = null
        }
    }
}
