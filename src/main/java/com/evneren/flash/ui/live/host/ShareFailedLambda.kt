package com.evneren.flash.ui.live.host

import com.evneren.lib.core.utils.ToastUtils

internal class ShareFailedLambda(private val activity: LiveHostActivity) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Failure shows a toast and is still tracked, the same as success and cancel.
        ToastUtils.show("分享失败")
        activity.trackShareEvent(p1)
    }
}
