/*
 * Wraps a user and a TextMessageData as a Message of type "text", with the payload serialized
 * under the data key.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

class ImageMessage(user: UserInfo, data: TextMessageData) : Message("text", user) {
    @SerializedName("data")
    var data = data
}
