/*
 * Shows a fixed toast message and passes the share type on to the activity's trackShareEvent.
 */
package com.evneren.flash.ui.live.host

import com.evneren.lib.core.utils.ToastUtils

internal class ShareCancelledHandler(private val activity: LiveHostActivity) : (String) -> Unit {
    override fun invoke(type: String) {
        ToastUtils.show("分享已取消")
        activity.trackShareEvent(type)
    }
}
