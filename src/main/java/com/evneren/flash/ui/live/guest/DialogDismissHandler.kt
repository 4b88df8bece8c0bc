/*
 * Resets onlineCount2 to zero each time the dialog this listener is attached to is dismissed.
 */
package com.evneren.flash.ui.live.guest

import android.content.DialogInterface

internal class DialogDismissHandler(
    private val activity: LiveGuestActivity) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        activity.viewModel.onlineCount2.value = 0
    }
}
