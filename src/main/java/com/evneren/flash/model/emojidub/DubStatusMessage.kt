/*
 * Message subclass carrying a DubStatus parsed from the data key; type and info pass to Message.
 */
package com.evneren.flash.model.emojidub

import com.google.gson.annotations.SerializedName
import com.evneren.flash.model.live.Message

class DubStatusMessage(
        type: String,
        info: Message.UserInfo?,
        @SerializedName("data")
        val data: DubStatus
) : Message(type, info)
