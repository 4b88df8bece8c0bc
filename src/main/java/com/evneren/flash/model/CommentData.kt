/*
 * Recursive Gson comment model: each entry has a message, ids and a Long time, plus a nullable
 * list of nested CommentData of the same shape.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class CommentData(
    @SerializedName("message") val message: String,
    @SerializedName("comment_id") val id: String = "",
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("content_time") var time: Long = 0,
    @SerializedName("comments") var comments: List<CommentData>?
)
