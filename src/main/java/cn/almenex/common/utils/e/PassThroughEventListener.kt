/*
 * Hooks the start and end of each OkHttp call but only forwards them to EventListener's default
 * handlers.
 */
package cn.almenex.common.utils.e

import okhttp3.Call
import okhttp3.EventListener

class PassThroughEventListener : EventListener() {
    override fun callStart(call: Call) {
        super.callStart(call)
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
    }
}
