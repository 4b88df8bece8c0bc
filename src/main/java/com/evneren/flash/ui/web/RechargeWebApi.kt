package com.evneren.flash.ui.web

import com.evneren.flash.config.AppRouter
import org.json.JSONObject

/** JS `goFirstCharge` (`showRecharge`): the first-recharge offer, hosted by RechargeActivity. */
class RechargeWebApi(host: HostCallbacks) : HostedWebHandler(host) {

    override fun getMethodNames(): Array<String> = arrayOf("showRecharge")

    override fun doInvoke(methodName: String, callId: String, data: JSONObject): Any? {
        val activity = getHost()?.getHostActivity() ?: return null
        // Charging needs a signed-in user; isLoggedIn opens login otherwise and answers true.
        if (getHost()?.isLoggedIn() == true) return false
        webInterface?.post { AppRouter.startRecharge(activity) }
        return true
    }
}
