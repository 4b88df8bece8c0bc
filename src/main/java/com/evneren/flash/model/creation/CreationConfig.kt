/*
 * Holds creation limits read from JSON by Gson and turns the second and kilobyte limits into
 * milliseconds and bytes on each read. Every parameter has a default, so absent keys keep those
 * defaults.
 */
package com.evneren.flash.model.creation

import com.google.gson.annotations.SerializedName

data class CreationConfig(
    @SerializedName("image_num_max")
    var imageNumMax: Int = 30,
    /**
     * 旁白语音录制最大时长，单位秒
     */
    @SerializedName("voice_time_max")
    var voiceTimeMax: Int = 300,
    /**
     * 配音时间最大值，单位秒
     */
    @SerializedName("comic_voice_time_max")
    var comicVoiceTimeMax: Int = 600,
    /**
     * 视频录制最大时长，单位秒
     */
    @SerializedName("video_time_max")
    var videoTimeMax: Int = 60,
    /**
     * 视频录制大小，单位 KB
     */
    @SerializedName("video_size_max")
    var videoSizeMax: Int = 5120,
    /**
     * 舞台中配音音量百分比设定，示例：2 表示 2/100
     */
    @SerializedName("voice_volume_percent")
    var voiceVolumePercent: Int = 2,
    @SerializedName("colour_list")
    var colourList: List<CreationConfigColor> = defaultColorList
) {
    /**
     * Multiplies by SCALE, which is 1000, so the default 300 seconds gives 300000 ms.
     */
    val imageVoiceRecordDurationMs: Long
        get() = voiceTimeMax * SCALE

    val comicVoiceRecordDurationMs: Long
        get() = comicVoiceTimeMax * SCALE

    val videoRecordDurationMs: Long
        get() = videoTimeMax * SCALE

    /**
     * The Long factor keeps the result a Long, so the default 5120 KB becomes 5242880 bytes.
     */
    val videoMaxSizeByte: Long
        get() = videoSizeMax * 1024L
}
