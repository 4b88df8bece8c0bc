/*
 * True shows the activity's not-started view and false hides it; each emission only toggles that
 * view.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class ProgressDialogObserver(private val activity: LiveGuestActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        val showProgress = t
        if (showProgress) {
            activity.showNotStartView()
        } else {
            activity.hideNotStartView()
        }
    }
}
