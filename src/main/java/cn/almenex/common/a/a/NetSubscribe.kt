/*
 * Marks methods that NetworkReceiver calls reflectively on network changes, filtered by netType.
 */
package cn.almenex.common.a.a

import cn.almenex.common.network.NetType

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class NetSubscribe(val netType: NetType = NetType.AUTO)
