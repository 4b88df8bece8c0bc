/*
 * Holds one creation's media and its editing settings, such as volumes, background music and
 * sticker and text counts. The media payload sits in one of four nullable fields, and type picks
 * which one applies; thumbImage maps that type to the payload's cover.
 */
package com.evneren.flash.model.creation

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.evneren.flash.model.feed.ComicInfoData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.feed.MovieInfoData
import com.evneren.flash.model.feed.VideoData

data class WorksInfo(
    val workId: String,
    val type: Int, // 11: Image list; 12: Video; 13: comic; 14: movie
    val creationType: Int,
    val imageList: List<ImageData>? = null,
    val comicInfo: ComicInfoData? = null,
    val movieInfo: MovieInfoData? = null,
    val videoData: VideoData? = null,
    var scrollData: JsonElement? = null,
    var thumbFile: String,
    var width: Int,
    var height: Int,
    var audioFile: String? = null,
    var audioVolume: Int = 100,
    var sourceVolume: Int = 100,
    var sourceAudioUrl: String? = null,
    var bgm: BackgroundMusicData? = null,
    var bgmVolume: Int = 100,
    var materials: JsonElement? = null,
    var stickerCount: Int = 0,
    var textCount: Int = 0,
    var sourceType: Int? = null,
    var sourceId: String? = null
) {
    /**
     * Declared in the body rather than the constructor, so equals, hashCode, copy and toString
     * ignore it.
     */
    var materialsJSON: JsonObject? = null

    /**
     * Recomputed on each read. It is null for an unlisted type or when the matching payload is
     * absent, e.g. type 13 with comicInfo null.
     */
    val thumbImage: String?
        get() = when (type) {
            // Only the first image is used, and an empty list yields null.
            11 -> imageList?.firstOrNull()?.url
            12 -> videoData?.url
            13 -> comicInfo?.titleImage
            14 -> movieInfo?.titleImage
            else -> null
        }
}
