/*
 * Declares the activity-status check and the silver recharge calls: the charge scale list and
 * order submission. Only the activity check sends the optional-token header.
 */
package com.evneren.flash.data.api

import io.reactivex.Observable
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.model.ActivityData
import com.evneren.flash.model.ChargeItem
import com.evneren.flash.model.ListData
import com.evneren.flash.model.SilverRechargeForm
import com.evneren.flash.model.SilverRechargeInfo
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * @description: WebApi
 *
 */
interface SilverApi {
    /**
     * 检查活动状态
     */
    @POST("api/activity/check_activity_status")
    @Headers("x-is-optional-token:1")
    fun checkActivityStatus(@Body params: Map<String, String>): Observable<ResponseEnvelope<ActivityData>>

    /**
     * Returns the charge options as ListData<ChargeItem>, with the request parameters passed as a
     * string map.
     */
    @POST("api/user_res/get_charge_scales")
    fun getChargeScales(@Body params: Map<String, String>): Observable<ResponseEnvelope<ListData<ChargeItem>>>

    /**
     * Takes a typed SilverRechargeForm and returns SilverRechargeInfo for the submitted order.
     */
    @POST("api/user_res/submit_silver_order")
    fun submitSilverOrder(@Body form: SilverRechargeForm): Observable<ResponseEnvelope<SilverRechargeInfo>>

}
