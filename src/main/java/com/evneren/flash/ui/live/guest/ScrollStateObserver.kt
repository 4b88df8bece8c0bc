/*
 * Passes each Boolean straight to setBackupLayoutVisible, so the backup layout follows the latest
 * value.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class ScrollStateObserver(private val activity: LiveGuestActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        activity.setBackupLayoutVisible(t)
    }
}
