/*
 * Sends WeChat payment requests and routes their later results back to the caller. Constructing a
 * channel registers the app ID and stores the API in a companion field, which handleIntent uses to
 * pass incoming intents to a handler. pay stores the caller's callback in a shared weak reference
 * only after the request is sent. onPayResult maps a response code onto that callback once, then
 * clears it.
 */
package com.evneren.flash.utils.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.almenex.common.utils.Logger
import com.google.gson.annotations.SerializedName
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference

class WxPayChannel(context: Context, private val appId: String) :
    PayManager.PayChannel {
    private val channelName = "微信"

    private val api = WXAPIFactory.createWXAPI(context.applicationContext, appId).apply {
        this.registerApp(appId)
        // Each new instance replaces the API shared through the companion object.
        wxApi = this
    }

    override fun pay(activity: Activity, orderInfo: Any, callback: PayManager.PayCallback) {
        // orderInfo must be a WXPayInfo, and other types throw ClassCastException.
        val order = orderInfo as WXPayInfo
        val payReq = PayReq()

        payReq.appId = order.appid
        payReq.partnerId = order.partnerId
        payReq.prepayId = order.prepayId
        payReq.timeStamp = order.timestamp
        payReq.nonceStr = order.nonceStr
        payReq.sign = order.sign
        payReq.packageValue = "Sign=WXPay"

        if (!api.isWXAppInstalled) {
            callback.onFailure(0, "快快安装一个微信吧")
            return
        }

        if (!api.sendReq(payReq)) {
            callback.onFailure(0, "发送支付请求失败")
            return
        }

        // The callback is stored only after the request is sent, so the early failures above leave
        // nothing pending. A newer pay call replaces an older callback.
        pendingCallback = WeakReference(callback)
    }



    override val name: String
        get() = channelName

    override val isAvailable: Boolean
        get() = api.isWXAppInstalled

    companion object {
        private var wxApi: IWXAPI? = null
        private var pendingCallback: WeakReference<PayManager.PayCallback>? = null

        @JvmStatic
        fun handleIntent(intent: Intent, handler: IWXAPIEventHandler) {
            wxApi?.handleIntent(intent, handler)
        }

        @JvmStatic
        fun onPayResult(message: String?, code: Int) {
            pendingCallback?.also { reference ->
                reference.get()?.also { callback ->
                    when (code) {
                        BaseResp.ErrCode.ERR_OK -> {
                            Logger.info("WXPaySource", "支付成功")
                            callback.onSuccess()
                        }
                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            callback.onFailure(-1, "支付已取消")
                            Logger.info("WXPaySource", "支付已取消")
                        }
                        else -> {
                            Logger.info("WXPaySource", "支付失败$message, code=$code")
                            // An unrecognised code whose message equals the success text produces
                            // no callback at all.
                            if (!TextUtils.equals("支付成功", message)) {
                                callback.onFailure(0, "支付失败：$message")
                            }
                        }
                    }
                }
            }
            // The reference is cleared whatever the code, so a repeated result finds no callback.
            pendingCallback = null
        }
    }

    /**
     * SerializedName maps the lowercase JSON keys onto these properties, so partnerid fills
     * partnerId.
     */
    data class WXPayInfo(
        @SerializedName("appid")
        var appid: String?,
        @SerializedName("partnerid")
        var partnerId: String?,
        @SerializedName("noncestr")
        var nonceStr: String?,
        @SerializedName("prepayid")
        var prepayId: String?,
        @SerializedName("sign")
        var sign: String?,
        @SerializedName("timestamp")
        var timestamp: String?
    )
}
