/*
 * Starts the device-identifier SDK with this object as its listener and hands the oaid from the
 * supplier to an optional OaidListener. getDeviceIds only logs the SDK's init return value. The
 * oaid is passed on through the OnSupport callback, which does nothing when the supplier is null.
 */
package com.evneren.flash.utils

import android.content.Context
import android.util.Log
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.supplier.IIdentifierListener
import com.bun.supplier.IdSupplier

class MiitHelper(private val _listener: OaidListener?) : IIdentifierListener {
    fun getDeviceIds(cxt: Context) {
        val beginTime = System.currentTimeMillis()
        val result = MdidSdkHelper.InitSdk(cxt, true, this)
        val time2 = System.currentTimeMillis()
        Log.d(this::class.java.simpleName, "return value: $result")
    }

    override fun OnSupport(isSupported: Boolean, supplier: IdSupplier?) {
        if (supplier == null) {
            return
        }
        val oaid = supplier.oaid
        _listener?.onOaidReceived(oaid)
    }

    interface OaidListener {
        fun onOaidReceived(oaid: String?)
    }
}
