/*
 * Gson model of a dub status update; since every constructor parameter has a default, Kotlin emits
 * a no-arg constructor and Gson keeps these defaults for absent keys.
 */
package com.evneren.flash.model.emojidub

import com.google.gson.annotations.SerializedName

data class DubStatus (
        @SerializedName("status")
        var status: Int = 0,
        @SerializedName("turn")
        var turn: Int = 0,
        @SerializedName("image")
        var imageIndex: Int = 0,
        @SerializedName("uid")
        var uid: String? = "",
        @SerializedName("dur")
        var dur: Long = 0,
        @SerializedName("audio_url")
        var audioUrl: String? = "",
        @SerializedName("ts")
        var ts: Long = 0
) {
    /**
     * Codes stored in status, numbered 0 through 6.
     */
    companion object {
        const val PREPARE = 0
        const val RACE = 1
        const val RECORD_START = 2
        const val RECORDING = 3
        const val RECORD_END = 4
        const val RECORD_SENT = 5

        const val GAME_END = 6
    }
}

private const val TAG = "DubStatus"
