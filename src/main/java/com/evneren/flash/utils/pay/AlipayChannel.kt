/*
 * Pays an order string through the Alipay SDK. pay runs the SDK's blocking payV2 call on a new
 * thread, then posts the result to the main thread. There the single callback held weakly in
 * callbackRef receives success, cancellation or failure.
 */
package com.evneren.flash.utils.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import cn.almenex.common.utils.Logger
import com.alipay.sdk.app.PayTask
import com.tencent.bugly.crashreport.CrashReport
import java.lang.ref.WeakReference
import kotlin.concurrent.thread

class AlipayChannel : PayManager.PayChannel {
    override val name: String
        get() = channelName

    override val isAvailable: Boolean
        get() = true

    private val channelName = "支付宝"
    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var callbackRef: WeakReference<PayManager.PayCallback>? = null

    override fun pay(activity: Activity, orderInfo: Any, callback: PayManager.PayCallback) {
        // A payment still pending is failed before the new callback replaces it.
        callbackRef?.get()?.onFailure(-1, "上一次支付未完成")
        // orderInfo must be a String, and any other type throws ClassCastException.
        val order = orderInfo as String
        if (order.isBlank()) {
            callback.onFailure(1, "订单数据异常")
            return
        }
        this.callbackRef = WeakReference(callback)
        thread {
            val aliPay = PayTask(activity)
            val result = aliPay.payV2(order, true)
            Logger.info("AliPaySource", result.toString())
            val resultStatus = result["resultStatus"]
            mainHandler.post {
                val current = callbackRef?.get()
                // callbackRef is cleared before dispatch, so the next pay call won't fail this
                // callback a second time.
                callbackRef = null
                when (resultStatus) {
                    "9000" -> {
                        current?.onSuccess()
                    }
                    "6001" -> {
                        current?.onFailure(-1, "用户取消支付")
                    }
                    else -> {
                        // Any status other than 9000 or 6001 uses the SDK's memo as the message
                        // and is reported to Bugly with the full result map.
                        current?.onFailure(0, result["memo"] ?: "未知错误")
                        CrashReport.postCatchedException(RuntimeException("支付宝支付失败：$result"))
                    }
                }
            }
        }
    }

    companion object

}
