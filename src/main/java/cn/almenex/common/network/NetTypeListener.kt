/*
 * Callback that NetworkReceiver invokes on every connectivity broadcast, with the new and previous
 * type.
 */
package cn.almenex.common.network

interface NetTypeListener {
    fun onNetTypeChanged(newNetType: NetType, oldNetType: NetType)
}
