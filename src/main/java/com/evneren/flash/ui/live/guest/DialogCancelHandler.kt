/*
 * Clears the room-loading flag when the dialog this listener is attached to is cancelled.
 */
package com.evneren.flash.ui.live.guest

import android.content.DialogInterface

internal class DialogCancelHandler(
    private val activity: LiveGuestActivity
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {
        activity.viewModel.isLoadingRoom.value = false
    }
}
