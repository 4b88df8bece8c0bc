/*
 * Owns one NetworkReceiver: init stores the Application and registers the receiver for
 * connectivity broadcasts. register and unregister route listeners into the receiver's list and
 * annotated objects into its registry. Call init first, since NetTypeDetector reads the
 * Application through getApp.
 */
package cn.almenex.common.network

import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager

object NetworkMonitor {

    private val receiver = NetworkReceiver()

    private var app: Application? = null

    fun getApp() = app

    fun init(app: Application) {
        NetworkMonitor.app = app
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        app.registerReceiver(receiver, intentFilter)
    }

    /**
     * 注册netTypeListener或者有注解方法的类
     */
    fun register(obj: Any) {
        // Listeners skip the annotation scan entirely.
        if (obj is NetTypeListener) {
            if (!receiver.listeners.contains(obj)) {
                receiver.listeners.add(obj)
            }
            return
        }
        // Each object is scanned once; a malformed annotated method makes findSubscribers, and so
        // register, throw.
        if (receiver.registry[obj] == null) {
            receiver.registry[obj] = NetworkReceiver.findSubscribers(obj)
        }
    }

    /**
     * 取消注册
     */
    fun unregister(obj: Any) {
        if (obj is NetTypeListener) {
            receiver.listeners.remove(obj)
            return
        }
        if (receiver.registry.isNotEmpty()) {
            receiver.registry.remove(obj)
        }
    }
}
