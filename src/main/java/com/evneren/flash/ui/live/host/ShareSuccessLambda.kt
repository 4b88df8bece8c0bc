package com.evneren.flash.ui.live.host

internal class ShareSuccessLambda(private val activity: LiveHostActivity) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Only success closes the share dialog; failure and cancel leave it open.
        activity.shareDialog?.dismiss()

        activity.trackShareEvent(p1)
    }
}
