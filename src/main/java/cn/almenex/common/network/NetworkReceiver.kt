/*
 * Handles connectivity broadcasts: each one recomputes the type with NetTypeDetector, tells every
 * NetTypeListener, then calls each stored @NetSubscribe method whose filter matches.
 * findSubscribers builds those per-object method lists by reflection at registration, and
 * currentNetType carries the previous type between broadcasts.
 */
package cn.almenex.common.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import cn.almenex.common.a.a.NetSubscribe
import cn.almenex.common.a.b.NetTypeDetector
import java.lang.reflect.InvocationTargetException
import java.util.LinkedList

class NetworkReceiver: BroadcastReceiver() {
    /**
     * Objects without annotated methods still get an entry, holding an empty list.
     */
    val registry = HashMap<Any, List<SubscriberMethod>>()
    val listeners = LinkedList<NetTypeListener>()
    /**
     * Starts as NONE, so the first broadcast reports NONE as the old type.
     */
    private var currentNetType = NetType.NONE

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null || intent.action == null) {
            Log.e("network>>>", "intent or intent.getAction() is null")
            return
        }

        if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            // Listeners hear every broadcast, even when the type is unchanged.
            val oldNetType = currentNetType
            currentNetType = NetTypeDetector.getCurrentNetType()

            val newNetType = currentNetType
            listeners.forEach {
                it.onNetTypeChanged(newNetType, oldNetType)
            }
            registry.keys.forEach { obj ->
                val subscribers = registry[obj]
                subscribers?.forEach {
                    val type = it.type
                    // Only methods whose single parameter accepts a NetType, such as NetType, Enum
                    // or Any, are called.
                    if (type.isAssignableFrom(newNetType::class.java)) {
                        // Passes on a matching type or on NONE, so a WIFI subscriber hears Wi-Fi
                        // arriving and the connection dropping; AUTO passes everything, and a NONE
                        // filter passes nothing.
                        val succeed = when (it.netType) {
                            NetType.AUTO -> true
                            NetType.WIFI -> newNetType == NetType.WIFI || newNetType == NetType.NONE
                            NetType.CMNET -> newNetType == NetType.CMNET || newNetType == NetType.NONE
                            NetType.CMWAP -> newNetType == NetType.CMWAP || newNetType == NetType.NONE
                            else -> false
                        }
                        if (succeed) {
                            invokeSubscriber(it, obj, newNetType)
                        }
                    }
                }
            }
        }
    }

    companion object {

        private fun invokeSubscriber(subscriber: SubscriberMethod, obj: Any, netType: NetType) {
            // Access errors and exceptions from the subscriber are printed and swallowed, so later
            // subscribers still run.
            try {
                subscriber.method.invoke(obj, netType)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }

        fun findSubscribers(listener: Any): List<SubscriberMethod> {
            val subscribers = mutableListOf<SubscriberMethod>()
            // methods lists public methods only, inherited ones included, so private or protected
            // annotated functions are never found.
            val methods = listener.javaClass.methods
            for (method in methods) {
                val annotation: NetSubscribe? = method.getAnnotation(NetSubscribe::class.java)
                if (annotation != null) {
                    // The return type must read "void", as a Kotlin function returning Unit does
                    // under reflection; otherwise this throws.
                    if (method.genericReturnType.toString() == "void") {
                        val parameterTypes = method.parameterTypes
                        if (parameterTypes.size == 1) {
                            val type = parameterTypes[0]
                            val netType: NetType = annotation.netType
                            val subscriber = SubscriberMethod(type, netType, method)
                            subscribers.add(subscriber)
                        } else { //注解方法必须只可以有一个参数
                            throw RuntimeException(method.name + "Method can only have one parameter")
                        }
                    } else {
                        throw RuntimeException(method.name + "Method return must be void")
                    }
                }
            }
            return subscribers
        }
    }
}
