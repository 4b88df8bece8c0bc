/*
 * Gives each OkHttp call its own new PassThroughEventListener, so calls never share a listener
 * instance.
 */
package cn.almenex.common.utils.e

import okhttp3.Call
import okhttp3.EventListener

class PassThroughEventListenerFactory : EventListener.Factory {
    override fun create(call: Call): EventListener {
        return PassThroughEventListener()
    }
}
