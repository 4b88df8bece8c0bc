/*
 * Closes the host's share dialog, if one is open, then tracks the share by its type.
 */
package com.evneren.flash.ui.live.host

internal class ShareSuccessHandler(private val activity: LiveHostActivity) : (String) -> Unit {
    override fun invoke(type: String) {
        activity.shareDialog?.dismiss()

        activity.trackShareEvent(type)
    }
}
