package com.evneren.flash.data.api

import io.reactivex.Observable
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.model.emojidub.DubGrabResult
import com.evneren.flash.model.emojidub.DubRoomData
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 表情配音的接口
 */
interface EmojiDubApi {

    /**
     * 听音配表情
     */
    @POST("api/voice_emoji_match/get_room_info")
    fun getRoomInfo(@Body form: Map<String, String>): Observable<ResponseEnvelope<DubRoomData>>

    /**
     * 抢音
     */
    @POST("api/voice_emoji_match/grab_emoji")
    fun grabEmoji(@Body form: Map<String, String>): Observable<ResponseEnvelope<DubGrabResult>>

    /**
     * 上传语音
     */
    @Headers("x-is-optional-token:1")
    @POST("api/voice_emoji_match/upload_voice_emoji")
    fun uploadVoiceEmoji(@Body form: Map<String, String>): Observable<ResponseEnvelope<Any>>

    /**
     * 提交配音
     */
    @Headers("x-is-optional-token:1")
    @POST("api/voice_emoji_match/add_voice_emoji_work_info")
    fun addVoiceWorkInfo(@Body form: Map<String, String>): Observable<ResponseEnvelope<Any>>

    /**
     * 赠送爱心
     */
    @Headers("x-is-optional-token:1")
    @POST("api/voice_emoji_match/voice_heart")
    fun voiceHeart(@Body form: Map<String, String>): Observable<ResponseEnvelope<Any>>

    /**
     * 点赞
     */
    @Headers("x-is-optional-token:1")
    @POST("api/voice_emoji_match/like")
    fun likeVoice(@Body form: Map<String, String>): Observable<ResponseEnvelope<Any>>

    /**
     * 取消点赞
     */
    @Headers("x-is-optional-token:1")
    @POST("api/voice_emoji_match/dislike")
    fun dislikeVoice(@Body form: Map<String, String>): Observable<ResponseEnvelope<Any>>
}
