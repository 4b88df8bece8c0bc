/*
 * Wraps the recharge API: reading the first-recharge offer, listing purchasable items and placing
 * an order whose response is reduced to a payment payload. Each method returns an Observable
 * subscribed on the io scheduler, and recharge chains the two Function mappers to strip the
 * envelope, then pick the payload by pay type.
 */
package com.evneren.flash.data.repository

import com.cyvario.data_sdk.exception.ApiException as DataSdkException
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.data.api.SilverApi
import com.evneren.flash.model.ChargeItem
import com.evneren.flash.model.FirstRechargeActivityData
import com.evneren.flash.model.SilverRechargeInfo
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ChargeRepository(val chargeApi: SilverApi, val tokenStorage: TokenStore) {


    fun getFirstRechargeActivity(): Observable<FirstRechargeActivityData> {
        val token = tokenStorage.getToken().accessToken
        val args = mutableMapOf("type" to "1")
        // The access_token parameter is left out for a blank token rather than sent empty.
        if (token.isNotBlank()) {
            args["access_token"] = token
        }
        return chargeApi.checkActivityStatus(args)
            .map {
                // A missing activity becomes an error with code 0 instead of a null item.
                it.data.firstRechargeActivity
                    ?: throw DataSdkException(0, "数据异常")
            }
            .subscribeOn(Schedulers.io())
    }

    fun getChargeItems(): Observable<List<ChargeItem>> {
        return chargeApi.getChargeScales(
            mapOf(
                "page" to "1",
                "pagesize" to "100"
            )
        )
            .map {
                it.data.list
            }.subscribeOn(Schedulers.io())
    }

    object SilverRechargeInfoMapper : Function<ResponseEnvelope<SilverRechargeInfo>, SilverRechargeInfo> {
        override fun apply(t: ResponseEnvelope<SilverRechargeInfo>): SilverRechargeInfo {
            return t.data
        }
    }

    class PaymentInfoMapper(val payType: String) : Function<SilverRechargeInfo, Any> {
        override fun apply(t: SilverRechargeInfo): Any {
            // For "alipay" an absent map or key yields an empty string; any type other than
            // "wxpay" or "alipay" throws, which reaches subscribers as onError.
            return when (payType) {
                "wxpay" -> t.wxPayInfo
                "alipay" -> t.aliPayInfo?.get("sdk_info") ?: ""
                else -> throw IllegalArgumentException("不支持的支付类型")
            }
        }
    }

    fun recharge(payType: String, itemId: String): Observable<Any> {
        // The token and device id are read when recharge is called, not when the Observable is
        // subscribed.
        val form = com.evneren.flash.model.SilverRechargeForm(itemId, payType, com.evneren.lib.core.app.DeviceInfo.getUniqueId(), tokenStorage.getToken().accessToken)
        return chargeApi.submitSilverOrder(form).map(SilverRechargeInfoMapper).map(PaymentInfoMapper(payType)).subscribeOn(Schedulers.io())
    }
}
