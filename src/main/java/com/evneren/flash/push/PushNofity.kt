package com.evneren.flash.push

import com.evneren.lib.bi.JsonHelper
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable; Push.onReceiveMessageData picks raw dispatch, notification or rejection
 * by which ones are null. lib.push.PushLib reads taskId (the push job id) and builds it with parse.
 */
data class PushNofity(
    @SerializedName("taskId")
    var taskId: String?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("content")
    var content: String?,
    @SerializedName("ticker")
    var ticker: String?,
    @SerializedName("channelId")
    var channelId: String?,
    @SerializedName("payload")
    var payload: Any?
) {
    companion object {
        /**
         * Parses a transmitted payload (JSON text); throws if it is not a JSON object.
         */
        @JvmStatic
        fun parse(json: String): PushNofity? = JsonHelper.fromJson(json, PushNofity::class.java)
    }
}
