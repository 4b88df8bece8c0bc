/*
 * Shows the same netBusyTip view with the disconnect message when true and hides it otherwise, so
 * a false value here also hides a busy tip that NetBusyObserver showed.
 */
package com.evneren.flash.ui.live.host

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/**
 * 网络断开提示
 */
internal class NetDisconnectObserver(private val activity: LiveHostActivity) : Observer<Boolean> {
    override fun onChanged(netState: Boolean?) {
        val state = netState == true
        activity.findViewById<TextView>(R.id.netBusyTip).visibility = if (state) View.VISIBLE else View.GONE
        if (state) {
            activity.findViewById<TextView>(R.id.netBusyTip).setText(R.string.msg_netdisconnect)
        }
    }
}
