/*
 * Gson wrapper whose only field reads the room_info JSON object.
 */
package com.evneren.flash.model.emojidub

import com.google.gson.annotations.SerializedName

data class DubRoomData (
        @SerializedName("room_info")
        val room: DubRoom
)
