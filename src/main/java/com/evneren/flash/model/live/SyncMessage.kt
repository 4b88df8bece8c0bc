/*
 * A "sync" message with no user, carrying SyncMessageData under "data".
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

class SyncMessage(
    data: SyncMessageData
) : Message("sync", null) {
    @SerializedName("data")
    var data: SyncMessageData = data
}
