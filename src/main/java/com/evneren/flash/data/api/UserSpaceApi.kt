/*
 * Declares Retrofit POST endpoints for a user's home space: work list, page info, given-lemon list
 * and resource records. Each takes a flat string map as its body and emits a ResponseEnvelope
 * through an RxJava Observable.
 */
package com.evneren.flash.data.api

import io.reactivex.Observable
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.model.ListData
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.FeedListData
import com.evneren.flash.model.user.SpaceInfo
import com.evneren.flash.model.user.UserIORecord
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserSpaceApi {
    @POST("api/user_home_page/get_user_work_list")
    @Headers("x-is-optional-token:1")
    fun getUserWorkList(@Body params: Map<String, String>): Observable<ResponseEnvelope<List<FeedData>>>

    @POST("api/user_home_page/get_user_home_page_info")
    @Headers("x-is-optional-token:1")
    fun getUserHomePageInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<SpaceInfo>>

    @POST("api/user_home_page/get_user_give_lemon_list")
    fun getUserGiveLemonList(@Body params: Map<String, String>): Observable<ResponseEnvelope<FeedListData>>

    @POST("api/user_res/get_user_res_record_list")
    fun getUserResRecordList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ListData<UserIORecord>>>
}
