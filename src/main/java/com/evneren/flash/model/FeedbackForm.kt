/*
 * Gson request body for feedback: a star rating, free-text content and an optional access token.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class FeedbackForm (@SerializedName("access_token") val accessToken: String? = null,
                         @SerializedName("star") val starCount: Int,
                         @SerializedName("content") val content: String
)
