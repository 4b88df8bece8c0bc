/*
 * Shows a fixed toast message, different from the cancelled case, and passes the share type to
 * trackShareEvent.
 */
package com.evneren.flash.ui.live.host

import com.evneren.lib.core.utils.ToastUtils

internal class ShareFailedHandler(private val activity: LiveHostActivity) : (String) -> Unit {
    override fun invoke(type: String) {
        ToastUtils.show("分享失败")
        activity.trackShareEvent(type)
    }
}
