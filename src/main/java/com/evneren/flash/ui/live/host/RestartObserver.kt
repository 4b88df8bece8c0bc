/*
 * Opens the live end page on every emitted value, whatever it is, including null.
 */
package com.evneren.flash.ui.live.host

import androidx.lifecycle.Observer

/**
 * 收到变化时结束直播
 */
internal class RestartObserver(private val activity: LiveHostActivity) : Observer<Any> {
    override fun onChanged(restartState: Any?) {
        activity.showLiveEndPage()
    }
}
