/*
 * A "text" message that always has a user and a text payload.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

class TextMessage(user: Message.UserInfo, data: TextMessageData) : Message("text", user) {
    @SerializedName("data")
    var data: TextMessageData = data
}
