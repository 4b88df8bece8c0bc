/*
 * Registers the WeChat, Alipay and QQ payment channels with PayManager under the keys "wxpay",
 * "alipay" and "qqpay", at most once per process.
 */
package com.evneren.flash.config

import android.content.Context
import com.evneren.flash.utils.pay.AlipayChannel
import com.evneren.flash.utils.pay.PayManager
import com.evneren.flash.utils.pay.QqPayChannel
import com.evneren.flash.utils.pay.WxPayChannel

/**
 * ================================================================================================
 * Function:  支付渠道配置工具类，用于注册各种支付渠道
 * ================================================================================================
 */
object PaymentConfig {

    private var paymentsRegistered = false

    fun registerPaymentChannels(context: Context) {
        if (paymentsRegistered) {
            return
        }
        // The flag is set before any registration, so later calls return at once even if one of
        // the register calls throws.
        paymentsRegistered = true
        PayManager.register("wxpay", WxPayChannel(context, "YOUR_WECHAT_APP_ID"))
        PayManager.register("alipay", AlipayChannel())
        PayManager.register("qqpay", QqPayChannel(context, "YOUR_QQ_APP_ID"))
    }
}
