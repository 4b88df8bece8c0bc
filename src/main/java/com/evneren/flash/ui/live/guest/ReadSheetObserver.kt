/*
 * Passes each Boolean to the comment dialog's send-enabled state, and skips it when no dialog
 * exists.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class ReadSheetObserver(private val activity: LiveGuestActivity): Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        // When readDialog is null, the safe call skips its argument, so t!! is not evaluated.
        activity.readDialog?.setSendEnabled(t!!)
    }
}
