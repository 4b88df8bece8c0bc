package com.evneren.flash.push

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable; Push.onReceiveMessageData picks raw dispatch, notification or rejection
 * by which ones are null.
 */
data class PushNofity(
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
)
