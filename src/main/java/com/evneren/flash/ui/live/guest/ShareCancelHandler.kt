/*
 * Shows a fixed toast text, then passes the share type to the activity's trackShare.
 */
package com.evneren.flash.ui.live.guest

import com.evneren.lib.core.utils.ToastUtils

class ShareCancelHandler (private val activity: LiveGuestActivity) :Function1<String, Unit>{
    override fun  invoke(type: String) {
        ToastUtils.show("分享已取消")
        activity.trackShare(type)
    }

}
