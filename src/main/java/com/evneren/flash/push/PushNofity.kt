package com.evneren.flash.push

import com.google.gson.a.c_2

/**
 * Every field is nullable; Push.onReceiveMessageData picks raw dispatch, notification or rejection
 * by which ones are null.
 */
data class PushNofity(
    @c_2(a = "title")
    var title: String?,
    @c_2(a = "content")
    var content: String?,
    @c_2(a = "ticker")
    var ticker: String?,
    @c_2(a = "channelId")
    var channelId: String?,
    @c_2(a = "payload")
    var payload: Any?
)
