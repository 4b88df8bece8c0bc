/*
 * True shows the no-Wi-Fi dialog; false does nothing and leaves any shown dialog as it is.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer

internal class ReadSheetShowObserver(private val activity: LiveGuestActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        val show = t
        if (show) {
            activity.showNoWifiDialog()
        }
    }
}
