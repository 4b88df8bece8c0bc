/*
 * Declares the payment channel and callback interfaces and a process-wide registry of channels
 * keyed by type. Each PayManager holds its activity only weakly.
 */
package com.evneren.flash.utils.pay

import android.app.Activity
import java.lang.ref.WeakReference

class PayManager(activity: Activity) {
    val activityRef = WeakReference(activity)

    companion object {
        // The map is shared by all instances, and registering an existing type replaces the
        // earlier channel.
        val channels: MutableMap<String, PayChannel> = mutableMapOf()

        fun register(type: String, source: PayChannel) {
            channels[type] = source
        }

    }

    var callback: PayCallback? = null

    interface PayChannel {
        val name: String
        val isAvailable: Boolean
        fun pay(activity: Activity, orderInfo: Any, callback: PayCallback)
    }

    interface PayCallback {
        fun onSuccess()
        fun onFailure(code: Int, message: String)
    }
}
