/*
 * Holds a feedback entry and its official reply, mapped from JSON by Gson, and formats both
 * timestamps for display on first read.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName
import com.evneren.flash.utils.TimeFormatUtils as TimeUtils
import com.evneren.lib.core.app.AppContext

private const val TAG = "FeedbackReply"
data class FeedbackReply(
		@SerializedName("feedback_content")
		var feedbackContent: String? = "",
		@SerializedName("feedback_time")
		var feedbackTime: String? = "",
		@SerializedName("official_icon")
		var officialIcon: String? = "",
		@SerializedName("official_name")
		var officialName: String? = "",
		@SerializedName("reply_content")
		var replyContent: String? = "",
		@SerializedName("reply_time")
		var replyTime: String? = ""
) {

	/**
	 * Treats the value as epoch seconds times 1000, so "1700000000" becomes 1700000000000 ms; null
	 * or non-numeric gives "", and lazy keeps the first result even if replyTime changes later.
	 */
	val formattedReplyTime by lazy {
		replyTime?.toLongOrNull()?.let {
			TimeUtils.formatDayAndTime(AppContext.getApplication(), it * 1000)
		} ?: ""
	}

	/**
	 * Same conversion and fallback, from feedbackTime.
	 */
	val formattedPostTime by lazy {
		feedbackTime?.toLongOrNull()?.let {
			TimeUtils.formatDayAndTime(AppContext.getApplication(), it * 1000)
		} ?: ""
	}

}
