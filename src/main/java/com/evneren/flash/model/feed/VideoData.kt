/*
 * Gson model for a video with its cover size and links, also parcelable so it can be passed
 * between Android components.
 */
package com.evneren.flash.model.feed

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties.
 */
@Parcelize
data class VideoData(
        @SerializedName("url")
        var url: String, // 视频帧的封面
        @SerializedName("max_height")
        var maxHeight: Int, // 封面的显示size
        @SerializedName("max_width")
        var maxWidth: Int, // 封面的显示size
        @SerializedName("video_url")
        var videoUrl: String, // 视频的外链地址
        @SerializedName("length")
        var duration: Int,
        @SerializedName("video_file")
        var videoFile: String? = null

) : Parcelable
