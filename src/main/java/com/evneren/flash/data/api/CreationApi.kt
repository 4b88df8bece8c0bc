/*
 * Declares the endpoints behind publishing content: publish conditions, background music, template
 * tabs and templates, zones, submission and deletion. getCreationConfig and getZoneList send no
 * request body at all. Submission posts a typed ReleaseWorkForm and gets the created item back as
 * FeedData, the same type the template list returns. No call here sends the optional-token header.
 */
package com.evneren.flash.data.api

import io.reactivex.Observable
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.model.ListData
import com.evneren.flash.model.creation.BackgroundMusicData
import com.evneren.flash.model.creation.CreationConfig
import com.evneren.flash.model.creation.CreationTemplateTab
import com.evneren.flash.model.creation.ReleaseWorkForm
import com.evneren.flash.model.feed.FeedData
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * List results come wrapped in ListData<T>, and single results come as the bare model inside
 * ResponseEnvelope.
 */
interface CreationApi {
    /**
     * 获取作品发布条件配置
     */

    @POST("api/release_content/get_release_content_condition")
    fun getCreationConfig(): Observable<ResponseEnvelope<CreationConfig>>

    /**
     * 获取当前用户背景音乐配置列表
     */
    @POST("api/background_music/get_background_music_list")
    fun getBackgroundMusicList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ListData<BackgroundMusicData>>>

    /**
     * 获取视频模板一级分类列表
     */
    @POST("api/voice_template/get_tab_list")
    fun getTemplateTabList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ListData<CreationTemplateTab>>>

    /**
     *获取视频模版配置列表
     */
    @POST("api/voice_template/get_voice_template_list")
    fun getVoiceTemplateList(@Body params: Map<String, String>): Observable<ResponseEnvelope<ListData<FeedData>>>

    /**
     * 获取发布区域列表
     */
    @POST("api/release_content/get_zone_list")
    fun getZoneList(): Observable<ResponseEnvelope<ListData<FeedCateData>>>


    /**
     *提交作品
     */
    @POST("api/release_content/add_content_info")
    fun addContentInfo(@Body form: ReleaseWorkForm): Observable<ResponseEnvelope<FeedData>>

    /**
     * deleteRelease targets release content. deleteObjInfo below is a general delete whose target
     * is defined entirely by the caller's map. Both return an untyped Any payload, so callers can
     * only rely on the envelope.
     */
    @POST("api/release_content/del_release_content")
    fun deleteRelease(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    /**
     * 通用删除一个对象
     */
    @POST("api/common_del/del_obj_info")
    fun deleteObjInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>
}
