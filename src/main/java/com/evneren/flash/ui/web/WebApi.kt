/*
 * Contract for native modules that page script in the web screen calls by method name.
 */
package com.evneren.flash.ui.web

import android.content.Intent
import org.json.JSONObject

/**
 * WebActivity中的js调用的原生api
 */
interface WebApi {
    fun getMethodNames(): Array<String>
    fun attach(webInterface: WebInterface)
    fun detach()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    fun doInvoke(methodName: String, callId: String, data: JSONObject): Any?

    companion object RequestIdGenerator {
        private var nextId = 1000
        // Returns 1000, then 1001, and so on per call.
        fun nextRequestId(): Int {
            return nextId++
        }
    }
}
