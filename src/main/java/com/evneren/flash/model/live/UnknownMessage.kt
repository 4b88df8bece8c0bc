/*
 * A message with a caller-given type whose payload is kept as a raw JsonObject, possibly null.
 */
package com.evneren.flash.model.live

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class UnknownMessage(type: String, info: Message.UserInfo?, data: JsonObject?) : Message(type, info) {
    @SerializedName("data")
    var data: JsonObject? = data
}
