/*
 * Handles a code and message pair. A null pair is ignored, a non-blank message is shown as a
 * toast, and the code is then always passed to the gift view model.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer
import com.evneren.lib.core.utils.ToastUtils

internal class MessageEventObserver(private val activity: LiveGuestActivity) : Observer<Pair<Int, String?>?> {
    override fun onChanged(t: Pair<Int, String?>?) {
        val actionData = t ?: return

        if (!actionData.second.isNullOrBlank()) {
            ToastUtils.show(actionData.second!!)
        }

        activity.giftViewModel.onMessage(activity, actionData.first)
    }
}
