/*
 * Declares the claim-application endpoints as Retrofit POST calls. Most take a string map body,
 * while submission takes a typed ClaimForm. Both record queries share the ClaimRecordInfo result,
 * and the list query returns ClaimListData.
 */
package com.evneren.flash.data.api

import io.reactivex.Observable
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.model.claim.ChumaNumberStatus
import com.evneren.flash.model.claim.ClaimForm
import com.evneren.flash.model.claim.ClaimListData
import com.evneren.flash.model.claim.ClaimRecordInfo
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Each call returns an Observable, which sends its request only when subscribed. Paths have no
 * leading slash, so they resolve relative to the base URL's path.
 */
interface ClaimApi {

    /**
     * 获取对象的认领信息
     */
    @POST("api/apply_work/get_obj_apply_info")
    fun getObjApplyInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<ClaimRecordInfo>>

    /**
     * 获取指定认领申请的状态
     */
    @POST("api/apply_work/get_apply_log_info")
    fun getApplyLogInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<ClaimRecordInfo>>

    /**
     * 提交认领申请
     */
    @POST("api/apply_work/apply_work")
    fun applyWork(@Body form: ClaimForm): Observable<ResponseEnvelope<Any>>

    /**
     * 校验对象的触漫号状态
     */
    @POST("api/apply_work/check_obj_chuman_number")
    fun checkChumanNumber(@Body params: Map<String, String>): Observable<ResponseEnvelope<ChumaNumberStatus>>

    /**
     * 获取认领申请列表
     */
    @POST("api/apply_work/get_apply_work_log_list")
    fun getApplyWorkLogList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ClaimListData>>

}
