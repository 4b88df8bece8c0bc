/*
 * A Message of type "gift" whose GiftMessageData is serialized under the data key.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

class GiftMessage(user: UserInfo, data: GiftMessageData) : Message("gift", user) {
    @SerializedName("data")
    var data = data
}
