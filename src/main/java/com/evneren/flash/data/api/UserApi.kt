/*
 * Declares user-facing endpoints covering tokens and login, profile and avatar, tags, nickname and
 * mobile checks, SMS, feedback, install and sync reporting, reports, banners, follow relations,
 * lemons and Alipay binding. Three calls send x-is-optional-token:1: submitFeedback, getAppConfig
 * and getBannerList. mobileLogin and thirdLogin post to the same path and differ only in body
 * type. Some calls take typed form models while others take string maps, so for map calls the
 * caller must supply every key the server expects.
 */
package com.evneren.flash.data.api

import io.reactivex.Observable
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.model.TokenResult
import com.cyvario.data_sdk.model.UserProfile
import com.google.gson.JsonObject
import com.evneren.flash.model.AccessTokenForm
import com.evneren.flash.model.AliAuthBindForm
import com.evneren.flash.model.AppConfig
import com.evneren.flash.model.BannerData
import com.evneren.flash.model.CheckMobileData
import com.evneren.flash.model.CheckMobileForm
import com.evneren.flash.model.CheckNicknameData
import com.evneren.flash.model.FeedbackForm
import com.evneren.flash.model.FeedbackReply
import com.evneren.flash.model.FeedbackStatus
import com.evneren.flash.model.InstallForm
import com.evneren.flash.model.InstallResult
import com.evneren.flash.model.LemonForm
import com.evneren.flash.model.ListData
import com.evneren.flash.model.RelationshipData
import com.evneren.flash.model.ReportForm
import com.evneren.flash.model.ReportReasonList
import com.evneren.flash.model.SendSMSForm
import com.evneren.flash.model.TagStatus
import com.evneren.flash.model.ThirdBindForm
import com.evneren.flash.model.ThirdLoginForm
import com.evneren.flash.model.TokenForm
import com.evneren.flash.model.UnReadModule
import com.evneren.flash.model.UpToken
import com.evneren.flash.model.UserProfileEditForm
import com.evneren.flash.model.UserRes
import com.evneren.flash.model.UserSyncForm
import com.evneren.flash.model.UserTagList
import com.evneren.flash.model.user.AnchorUser
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.Call

/**
 * @description: api 接口 user
 *
 */
interface UserApi {

    /**
     * Every endpoint here is a POST with its arguments in the body, reads included. getUploadToken
     * alone returns Call instead of Observable. Only submitFeedback and getBannerList send the
     * x-is-optional-token:1 header.
     */
    @POST("api/user/token")
    fun fetchToken(@Body form: TokenForm): Observable<ResponseEnvelope<TokenResult>>

    /**
     * 更新用户信息
     */
    @POST("api/user/edit_profile")
    fun editProfile(@Body form: UserProfileEditForm): Observable<ResponseEnvelope<Any>>

    /**
     * 获取用户信息
     */
    @POST("api/user/profile")
    fun getUserProfile(@Body form: AccessTokenForm): Observable<ResponseEnvelope<UserProfile>>

    /**
     * 获取上传 token
     */
    @POST("api/app/uptoken")
    fun getUploadToken(@Body params: Map<String, String>): Call<ResponseEnvelope<UpToken>>

    /**
     * 获取用户资源相关信息
     */
    @POST("api/user_res/get_user_res_info")
    fun getUserRes(@Body form: AccessTokenForm): Observable<ResponseEnvelope<UserRes>>

    /**
     * 获取用户相关模块消息数量统计
     */
    @POST("api/app/get_module_unread")
    fun getModuleUnread(@Body form: AccessTokenForm): Observable<ResponseEnvelope<UnReadModule>>

    /**
     * 用户标签体系-获取推荐标签列表
     */
    @POST("api/user_tag/get_recommend_tag_list")
    fun getRecommendTagList(@Body params: Map<String, String>): Observable<ResponseEnvelope<UserTagList>>

    /**
     *用户标签体系-用户获取自己的标签
     */
    @POST("api/user_tag/get_user_tag_list")
    fun getUserTagList(@Body form: AccessTokenForm): Observable<ResponseEnvelope<UserTagList>>

    /**
     * 用户标签体系-添加用户标签
     */
    @POST("api/user_tag/add_user_tag")
    fun addUserTag(@Body params: Map<String, String>): Observable<ResponseEnvelope<Boolean>>

    /**
     * 用户标签体系-校验用户标签
     */
    @POST("api/user_tag/check_disabled_word")
    fun checkDisabledWord(@Body params: Map<String, String>): Observable<ResponseEnvelope<TagStatus>>

    /**
     *  通过第三方登录，并直接登录
     */
    @POST("api/user/third_login")
    fun thirdLogin(@Body form: ThirdLoginForm): Observable<ResponseEnvelope<TokenResult>>

    /**
     * 第三方绑定
     *
     */
    @POST("api/user/third_login_bind")
    fun bindThirdLogin(@Body form: ThirdBindForm): Observable<ResponseEnvelope<TokenResult>>

    /**
     * 手机号 + 短信验证码登录（mobile, smscode, device）
     */
    @POST("api/user/third_login")
    fun mobileLogin(@Body params: Map<String, String>): Observable<ResponseEnvelope<TokenResult>>

    /**
     * 校验昵称是否合法
     */
    @POST("api/user/check_nickname")
    fun checkNickname(@Body params: Map<String, String>): Observable<ResponseEnvelope<CheckNicknameData>>

    /**
     *校验用户昵称是否存在禁用词
     */
    @POST("api/user/check_nickname_disabled_word")
    fun checkNicknameDisabledWord(@Body params: Map<String, String>): Observable<ResponseEnvelope<TagStatus>>

    /**
     * 提交用户反馈
     */
    @POST("api/app/feedback")
    @Headers("x-is-optional-token:1")
    fun submitFeedback(@Body form: FeedbackForm): Observable<ResponseEnvelope<Any>>

    /**
     * 反馈的官方回复状态（未读数、回复页地址）
     */
    @POST("api/app/get_feedback_status")
    fun getFeedbackStatus(@Body form: AccessTokenForm): Observable<ResponseEnvelope<FeedbackStatus>>

    /**
     * 反馈的官方回复列表
     */
    @POST("api/app/get_feedback_reply_list")
    fun getFeedbackReplyList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ListData<FeedbackReply>>>

    /**
     * App的开关配置（触漫登录等）
     */
    @POST("api/app/get_app_config")
    @Headers("x-is-optional-token:1")
    fun getAppConfig(@Body params: Map<String, String>): Observable<ResponseEnvelope<AppConfig>>

    /**
     * 注册校验手机号码
     *
     */
    @POST("api/user/check_mobile")
    fun checkMobile(@Body form: CheckMobileForm): Observable<ResponseEnvelope<CheckMobileData>>


    /**
     *发送短信
     *
     */
    @POST("api/app/sendsms")
    fun sendSms(@Body form: SendSMSForm): Observable<ResponseEnvelope<Any>>

    /**
     * 新增用户
     */
    @POST("api/user/sync")
    fun syncUser(@Body form: UserSyncForm): Observable<ResponseEnvelope<Any>>

    /**
     * 上报安装
     */
    @POST("api/app/install")
    fun reportInstall(@Body form: InstallForm): Observable<ResponseEnvelope<InstallResult>>

    /**
     * 获取举报原因列表
     */
    @POST("api/report/get_report_reason_list")
    fun getReportReasonList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ReportReasonList>>

    /**
     * Takes a typed ReportForm, so its fields are fixed by that model's serialization. The reply
     * payload is untyped Any.
     */
    @POST("api/report/report_object")
    fun reportObject(@Body form: ReportForm): Observable<ResponseEnvelope<Any>>

    /**
     * 获取Banner列表
     */
    @Headers("x-is-optional-token:1")
    @POST("api/banner/get_banner_list")
    fun getBannerList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ListData<BannerData>>>

    /**
     * followUser and unfollowUser take the same kind of map body. Neither returns a typed payload,
     * so only the envelope reports the outcome.
     */
    @POST("api/user/follow")
    fun followUser(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @POST("api/user/follow_remove")
    fun unfollowUser(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    /**
     * The follow list and the fans list both return ListData<AnchorUser>, so both screens can
     * share one item type.
     */
    @POST("api/user/get_follow_list")
    fun getFollowList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ListData<AnchorUser>>>

    @POST("api/user/get_fans_list")
    fun getFansList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ListData<AnchorUser>>>

    /**
     * Takes a typed LemonForm and returns an untyped Any payload.
     */
    @POST("api/user_lemon/give_object_lemon")
    fun giveLemon(@Body form: LemonForm): Observable<ResponseEnvelope<Any>>

    /**
     * The body is a map of strings, so the avatar is sent as string values rather than as a
     * multipart file part.
     */
    @POST("api/user/avatar")
    fun uploadAvatar(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    /**
     * Returns RelationshipData for the users identified in the map body.
     */
    @POST("api/user/check_user_relation")
    fun checkUserRelation(@Body params: Map<String, String>): Observable<ResponseEnvelope<RelationshipData>>

    /**
     * 获取Alipay auth login sign
     */
    @POST("api/user_alipay_count/get_alipay_auth_login_sign")
    fun getAlipayAuthLoginSign(): Observable<ResponseEnvelope<JsonObject>>

    /**
     * Bind user alipay info
     */
    @POST("api/user_alipay_count/bind_user_alipay_info")
    fun bindAlipayAuth(@Body form: AliAuthBindForm): Observable<ResponseEnvelope<Any>>
}
