/*
 * Closes the activity's share dialog if one exists, then passes the share type to trackShare.
 */
package com.evneren.flash.ui.live.guest

class ShareSuccessHandler (private val activity: LiveGuestActivity) : Function1<String, Unit>{
    override fun invoke(type: String) {
        activity.shareDialog?.dismiss()
        activity.trackShare(type)
    }

}
