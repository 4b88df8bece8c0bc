/*
 * Per-room, per-user record of a raw audio string, video output fields and an error count, with
 * parsed clips set separately.
 */
package com.evneren.flash.model.emojidub

data class DubResult(
        var roomId: String,
        var uid: String,
        var audios: String,
        var videoFile: String = "",
        var videoUrl: String = "",
        var contentId: String = "",
        var thumb: String = "",
        var width: Int = 0,
        var height: Int = 0,
        var errorCount: Int = 0) {

    var dubAudios: List<DubAudio>? = null

    /**
     * Each clip's duration is cut to Int before summing, so clips of 1500 and 2500 give 4000; a
     * null list gives 0L.
     */
    val duration: Long
        get() = dubAudios?.let { audios ->
            var duration = 0
            audios.forEach {
                duration += it.duration.toInt()
            }
            duration.toLong()
        } ?: 0L


}
