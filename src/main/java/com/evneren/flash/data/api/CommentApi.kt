/*
 * Declares the comment endpoints. Posts, comics, games, release content and external content each
 * have a list call returning CommentListData and an add call returning the new CommentData. Every
 * list read sends x-is-optional-token:1, and every add call omits that header. Every body is a
 * string map, so the caller supplies all keys. Two reads, the default word list and the emoji
 * package list, also send the optional-token header.
 */
package com.evneren.flash.data.api

import io.reactivex.Observable
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.evneren.flash.model.CommentData
import com.evneren.flash.model.CommentListData
import com.evneren.flash.model.CommentWordList
import com.evneren.flash.model.EmojiPackageList
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * @description: WebApi
 *
 */
interface CommentApi {
    /**
     * 获取动态评论列表
     */
    @POST("api/post/get_post_new_comment_list")
    @Headers("x-is-optional-token:1")
    fun getPostCommentList(@Body params: Map<String, String>): Observable<ResponseEnvelope<CommentListData>>

    /**
     * 添加动态评论
     */
    @POST("api/post/add_post_comment")
    fun addPostComment(@Body params: Map<String, String>): Observable<ResponseEnvelope<CommentData>>

    /**
     * 获取视频评论列表
     */
    @POST("api/comic/get_comic_single_new_comment_list")
    @Headers("x-is-optional-token:1")
    fun getComicCommentList(@Body params: Map<String, String>): Observable<ResponseEnvelope<CommentListData>>

    /**
     * 添加视频评论
     */
    @POST("api/comic/add_comic_single_comment")
    fun addComicComment(@Body params: Map<String, String>): Observable<ResponseEnvelope<CommentData>>

    /**
     * 获取游戏评论列表
     */
    @POST("api/adventure/get_game_single_new_comment_list")
    @Headers("x-is-optional-token:1")
    fun getGameCommentList(@Body params: Map<String, String>): Observable<ResponseEnvelope<CommentListData>>

    /**
     * 外部资源 获取评论列表
     */
    @POST("api/External/get_external_content_new_comment_list")
    @Headers("x-is-optional-token:1")
    fun getExternalCommentList(@Body params: Map<String, String>): Observable<ResponseEnvelope<CommentListData>>

    /**
     * 添加游戏评论
     */
    @POST("api/adventure/add_game_single_comment")
    fun addGameComment(@Body params: Map<String, String>): Observable<ResponseEnvelope<CommentData>>

    /**
     * Returns CommentWordList rather than CommentListData, so these entries are words rather than
     * comments.
     */
    @POST("api/comment/get_comment_default_word_list")
    @Headers("x-is-optional-token:1")
    fun getDefaultWordList(@Body params: Map<String, String>): Observable<ResponseEnvelope<CommentWordList>>

    /**
     * Like the other list reads, this one sends the optional-token header; its add counterpart
     * below does not.
     */
    @POST("api/release_content/get_release_content_new_comment_list")
    @Headers("x-is-optional-token:1")
    fun getReleaseCommentList(@Body params: Map<String, String>): Observable<ResponseEnvelope<CommentListData>>

    //发布内容添加评论
    @POST("api/release_content/add_release_content_comment")
    fun addReleaseComment(@Body params: Map<String, String>): Observable<ResponseEnvelope<CommentData>>

    /**
     * Adds a comment to external content, pairing with getExternalCommentList. Like the other add
     * calls, it returns the created CommentData and sends no optional-token header.
     */
    @POST("api/External/add_external_content_comment")
    fun addExternalComment(@Body params: Map<String, String>): Observable<ResponseEnvelope<CommentData>>

    /**
     * 获取表情包列表
     */
    @POST("api/emoji_package/get_emoji_package_list")
    @Headers("x-is-optional-token:1")
    fun getEmojiPackageList(@Body params: Map<String, String>): Observable<ResponseEnvelope<EmojiPackageList>>
}
