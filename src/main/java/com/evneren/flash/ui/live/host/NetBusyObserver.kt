/*
 * Shows the shared netBusyTip text view with the busy message when the value is true, and hides it
 * for false or null.
 */
package com.evneren.flash.ui.live.host

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/**
 * 网络繁忙提示
 */
internal class NetBusyObserver(private val activity: LiveHostActivity) : Observer<Boolean> {
    override fun onChanged(netState: Boolean?) {
        val state = netState == true
        activity.findViewById<TextView>(R.id.netBusyTip).visibility = if (state) View.VISIBLE else View.GONE
        // The text is set only when the tip is shown, because NetDisconnectObserver writes its own
        // message into the same view.
        if (state) {
            activity.findViewById<TextView>(R.id.netBusyTip).setText(R.string.msg_netbusy)
        }
    }
}
