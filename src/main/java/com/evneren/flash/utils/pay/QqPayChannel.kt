/*
 * A payment channel named QQ that always reports itself available; its pay returns without calling
 * the callback.
 */
package com.evneren.flash.utils.pay

import android.app.Activity
import android.content.Context

class QqPayChannel(app: Context, qqAppId: String) : PayManager.PayChannel {
    override val name: String
        get() = "QQ"
    override val isAvailable: Boolean
        get() = true

    override fun pay(activity: Activity, orderInfo: Any, callback: PayManager.PayCallback) {

    }

    companion object
}
