/*
 * Declares Retrofit endpoints for activity prompts and task rewards. Each call POSTs to a path
 * relative to the Retrofit base URL and returns an RxJava Observable that emits one
 * ResponseEnvelope, whose generic argument fixes the payload model. With Retrofit's RxJava
 * adapter, the request goes out on subscription.
 */
package com.evneren.flash.data.api

import io.reactivex.Observable
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.model.AccessTokenForm
import com.evneren.flash.model.activity.ActivityDialogData
import com.evneren.flash.model.activity.CopperActAlertData
import com.evneren.flash.model.activity.RankRewordInfo
import com.evneren.flash.model.activity.TaskRewardInfo
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ActivityApi {

    @POST("api/user_lemon/getPrizeInfo")
    fun getPrizeInfo(): Observable<ResponseEnvelope<RankRewordInfo>>

    @POST("api/user_task/get_user_task_reward_notice_info")
    fun getTaskRewardNoticeInfo(@Body form: AccessTokenForm): Observable<ResponseEnvelope<TaskRewardInfo>>

    @POST("api/home_page/get_home_page_alert")
    @Headers("x-is-optional-token:1")
    fun getHomePageAlert(@Body params: Map<String, String>): Observable<ResponseEnvelope<Array<CopperActAlertData>>>

    @POST("api/home_page/get_home_page_activity_alert")
    fun getActivityAlert(): Observable<ResponseEnvelope<ActivityDialogData>>

    @POST("api/user_task/gai_user_task_reward")
    fun getTaskReward(@Body form: AccessTokenForm): Observable<ResponseEnvelope<TaskRewardInfo>>
}
