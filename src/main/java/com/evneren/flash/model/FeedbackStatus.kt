/*
 * Carries a feedback summary that Gson maps from JSON: title, description, jump link, official
 * reply status and unread count.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class FeedbackStatus(
		@SerializedName("desc")
		var desc: String? = "",
		@SerializedName("jump_url")
		var jumpUrl: String? = "",
		@SerializedName("official_reply_status")
		var officialReplyStatus: Int? = 0,
		@SerializedName("title")
		var title: String? = "",
		@SerializedName("unread")
		var unread: Int = 0
)
