/*
 * A "system" message whose TextMessageData payload is serialized under "data".
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

/**
 * user为空的时候是指系统消息
 */
class SystemMessage(
    info: Message.UserInfo? = null,
    data: TextMessageData
) : Message("system", info) {
    @SerializedName("data")
    var data: TextMessageData = data
}
