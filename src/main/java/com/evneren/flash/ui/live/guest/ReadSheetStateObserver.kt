/*
 * Drives the comment dialog from an integer state.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class ReadSheetStateObserver(private val activity: LiveGuestActivity): Observer<Int> {
    override fun onChanged(t: Int) {
        // A value of 1 opens the dialog. Any negative value clears the input and then dismisses. A
        // value of 0 or above 1 dismisses but keeps the typed text.
        when (t) {
            1 -> activity.showCommentDialog()
            in Int.MIN_VALUE..-1 -> {
                activity.readDialog?.clearInput()
                activity.readDialog?.dismiss()
            }
            else -> activity.readDialog?.dismiss()
        }
    }
}
