/*
 * Extends Message with a nullable match result that Gson reads from the "data" key.
 */
package com.evneren.flash.model.emojidub

import com.google.gson.annotations.SerializedName
import com.evneren.flash.model.live.Message

class DubMatchMessage(
        type: String,
        info: Message.UserInfo?,
        @SerializedName("data") val data: DubMatchResult?) : Message(type, info)
