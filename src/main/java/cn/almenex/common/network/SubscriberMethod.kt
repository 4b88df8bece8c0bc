/*
 * One annotated method with its parameter type and netType filter, built by findSubscribers.
 */
package cn.almenex.common.network

import java.lang.reflect.Method

class SubscriberMethod(val type: Class<*>, val netType: NetType, val method: Method) {
}
