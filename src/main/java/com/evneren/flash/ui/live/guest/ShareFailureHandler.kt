/*
 * Shows a fixed toast text, then hands the share type to the activity's trackShare.
 */
package com.evneren.flash.ui.live.guest

import com.evneren.lib.core.utils.ToastUtils

class ShareFailureHandler (private val activity: LiveGuestActivity):Function1<String, Unit>{
    override fun  invoke(type: String) {
        ToastUtils.show("分享失败")
        activity.trackShare(type)
    }

}
