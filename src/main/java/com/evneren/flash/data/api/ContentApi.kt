/*
 * Declares Retrofit endpoints for the content feed: home zones, recommendation lists, per-kind
 * detail lookups, likes, shares, trace-activity entry and voting, and judging. Most calls POST a
 * flat string map and get back a ResponseEnvelope whose generic argument picks the decoded model.
 * fetchUrl alone skips the envelope and yields raw JSON. Detail, like and share calls come in
 * parallel sets, one per content kind (game single, comic single, post, external content, release
 * content), so a caller must pick the method that matches the item's kind.
 */
package com.evneren.flash.data.api

import io.reactivex.Observable
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.google.gson.JsonElement
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.model.ListData
import com.evneren.flash.model.PaginationForm
import com.evneren.flash.model.activity.TraceActivityWorkInfo
import com.evneren.flash.model.activity.TraceInfoList
import com.evneren.flash.model.activity.TraceJoinForm
import com.evneren.flash.model.activity.VoteTicketCount
import com.evneren.flash.model.feed.ComicData
import com.evneren.flash.model.feed.FeedListData
import com.evneren.flash.model.feed.JudgeInfo
import com.evneren.flash.model.feed.MovieRespData
import com.evneren.flash.model.feed.PostInfoData
import com.evneren.flash.model.feed.RecAbTestData
import com.evneren.flash.model.feed.ReleaseContentDataInfo
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface ContentApi {

    /**
     * This call sends no body. The x-is-optional-token header is attached statically here, as on
     * every method annotated with it.
     */
    @POST("api/recommend/get_home_page_zone_list")
    @Headers("x-is-optional-token:1")
    fun getHomeZoneList(): Observable<ResponseEnvelope<ListData<FeedCateData>>>

    @POST("api/trace_activity/get_trace_list")
    fun getTraceList(@Body form: PaginationForm): Observable<ResponseEnvelope<TraceInfoList>>

    /**
     * The payload type is Any, so callers can rely only on the envelope, not on a typed result.
     */
    @POST("api/trace_activity/enter_trace_activity")
    fun enterTraceActivity(@Body form: TraceJoinForm): Observable<ResponseEnvelope<Any>>

    /**
     * Unlike the other methods, the address comes from the caller. An absolute URL replaces the
     * Retrofit base URL, and a relative one resolves against it. The response is parsed as a bare
     * JsonElement with no ResponseEnvelope around it.
     */
    @GET
    fun fetchUrl(@Url url: String): Observable<JsonElement>

    @Headers("x-is-optional-token:1")
    @POST("api/recommend/get_recommend_content_list")
    fun getRecommendContentList(@Body params: Map<String, String>): Observable<ResponseEnvelope<FeedListData>>

    @Headers("x-is-optional-token:1")
    @POST("api/External/get_external_content_info")
    fun getExternalContentInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<PostInfoData>>

    @Headers("x-is-optional-token:1")
    @POST("api/comic/get_comic_single_info")
    fun getComicSingleInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<ComicData>>

    @Headers("x-is-optional-token:1")
    @POST("api/adventure/get_game_single_info")
    fun getGameSingleInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<MovieRespData>>

    @Headers("x-is-optional-token:1")
    @POST("api/post/get_post_info")
    fun getPostInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<PostInfoData>>

    @Headers("x-is-optional-token:1")
    @POST("api/release_content/get_content_info")
    fun getReleaseContentInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<ReleaseContentDataInfo>>

    /**
     * The like calls carry no optional-token header, unlike the detail and share calls, and each
     * emits a Boolean payload.
     */
    @POST("api/adventure/like_game_single")
    fun likeGameSingle(@Body params: Map<String, String>): Observable<ResponseEnvelope<Boolean>>

    @POST("api/comic/like_comic_single")
    fun likeComicSingle(@Body params: Map<String, String>): Observable<ResponseEnvelope<Boolean>>

    /**
     * Retrofit sends the path exactly as written. The capitalised Post segment here and the
     * lowercase post in getPostInfo are therefore different strings on the wire.
     */
    @POST("api/Post/like_post")
    fun likePost(@Body params: Map<String, String>): Observable<ResponseEnvelope<Boolean>>

    @POST("api/External/like_external_content")
    fun likeExternalContent(@Body params: Map<String, String>): Observable<ResponseEnvelope<Boolean>>

    @POST("api/release_content/like_release_content")
    fun likeReleaseContent(@Body params: Map<String, String>): Observable<ResponseEnvelope<Boolean>>

    @Headers("x-is-optional-token:1")
    @POST("api/External/share_external_content")
    fun shareExternalContent(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @Headers("x-is-optional-token:1")
    @POST("api/Post/share_post")
    fun sharePost(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @Headers("x-is-optional-token:1")
    @POST("api/adventure/share_game_single")
    fun shareGameSingle(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @Headers("x-is-optional-token:1")
    @POST("api/comic/share_comic_single")
    fun shareComicSingle(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @Headers("x-is-optional-token:1")
    @POST("api/release_content/share_release_content")
    fun shareReleaseContent(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @Headers("x-is-optional-token:1")
    @POST("api/recommend/get_relate_rec_content_list")
    fun getRelateRecContentList(@Body params: Map<String, String>): Observable<ResponseEnvelope<FeedListData>>

    @Headers("x-is-optional-token:1")
    @POST("api/recommend/get_zone_content_list")
    fun getZoneContentList(@Body params: Map<String, String>): Observable<ResponseEnvelope<FeedListData>>

    @Headers("x-is-optional-token:1")
    @POST("api/recommend/get_rec_abtest")
    fun getRecAbTest(@Body params: Map<String, String>): Observable<ResponseEnvelope<RecAbTestData>>

    @Headers("x-is-optional-token:1")
    @POST("api/user_task/finish_read_task")
    fun finishReadTask(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @Headers("x-is-optional-token:1")
    @POST("api/trace_activity/get_trace_activity_work_info")
    fun getTraceActivityWorkInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<TraceActivityWorkInfo>>

    /**
     * Among the trace-activity writes, only the vote returns a typed result (VoteTicketCount);
     * enterTraceActivity returns Any.
     */
    @POST("api/trace_activity/vote")
    fun voteTrace(@Body params: Map<String, String>): Observable<ResponseEnvelope<VoteTicketCount>>

    /**
     * judgeContent writes with an untyped result, while getJudgeInfo reads a JudgeInfo. Neither
     * carries the optional-token header.
     */
    @POST("api/user_lemon/judge_content")
    fun judgeContent(@Body params: Map<String, String>): Observable<ResponseEnvelope<Any>>

    @POST("api/user_lemon/judge_info")
    fun getJudgeInfo(@Body params: Map<String, String>): Observable<ResponseEnvelope<JudgeInfo>>
}
