/*
 * Represents a released feed item that Gson fills from the JSON keys in the annotations, and
 * converts it to and from FeedData. The companion's fromFeedData copies the shared fields and then
 * attaches the payload for the item's type. It returns null when the type is unsupported or that
 * payload is missing. toFeedData maps only the shared fields back. isValid checks that the payload
 * for the current type is present, so comicData and movieJson must be assigned before it is called
 * for types 13 and 14.
 */
package com.evneren.flash.model.feed

import com.fenvezo.player.data.MovieJson
import com.fenvezo.player.data.base.MovieStyleDetail
import com.fenvezo.player.data.comic.ComicJSONData
import com.cyvario.data_sdk.model.UserProfile
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class ReleaseContentData(
        @SerializedName("release_id") var id: String,
        @SerializedName("type") val type: Int,
        @SerializedName("title") val title: String,
        @SerializedName("title_image") val titleImage: String,
        @SerializedName("desc") val desc: String?,
        @SerializedName("material_json") var materialJson: String? = null,
        @SerializedName("lemon_comic_obj") var lemonComicObj: LemonComicObj? = null,
        @SerializedName("lemon_game_obj") var lemonGameObj: LemonGameObj? = null,
        @SerializedName("img_list_obj") var imgListObj: List<ImageData>? = null,
        @SerializedName("video_list_obj") var videoListObj: VideoData? = null,

        @SerializedName("is_open") val isOpen: Int = 1,
        @SerializedName("source_obj_type") val sourceObjType: Int = 0,
        @SerializedName("source_obj_id") val sourceObjId: String? = "0",
        @SerializedName("source_desc") val sourceDesc: String? = "",
        @SerializedName("share_url") val shareUrl: String?,
        @SerializedName("share_token") val shareToken: String?,
        @SerializedName("like_num") val likeNum: Int,
        @SerializedName("has_like") val hasLike: Int,
        @SerializedName("lemon_num") val lemonNum: Int,
        @SerializedName("user_info") val userInfo: UserProfile?,
        @SerializedName("apply_work_status") var applyStatus: Int = 0,
        @SerializedName("has_share") var hasShare: Int,
        @SerializedName("has_give_lemon") var hasGiveLemon: Int,
        @SerializedName("allow_share_img") var allowShareImg: Int = 0,
        @SerializedName("allow_save_img") var allowSaveImg: Int = 0,
        @SerializedName("is_allow_download") var allowDownload: Int = 0,

        @SerializedName("is_emoji_match_video") var isEmojiMatchVideo: Int = 0,
        @SerializedName("audit_status") var auditStatus: Int = 0
) {
    // These are not constructor parameters and start as null, so a freshly built instance of type
    // 13 or 14 fails isValid until they are assigned.
    var comicData: ComicJSONData? = null
    var movieJson: MovieJson? = null
    var staticComicJson: JsonElement? = null
    var motionComicJson: JsonElement? = null
    var material: JsonObject? = null

    // Each type needs its own payload, and any unlisted type is invalid. For example, type 13 with
    // lemonComicObj set but comicData still null gives false.
    fun isValid(): Boolean =
            when (type) {
                11 -> imgListObj != null
                13 -> lemonComicObj != null && comicData != null
                14 -> lemonGameObj != null && movieJson != null
                // Types 12 and 51 share the same video payload.
                12, 51 -> videoListObj != null
                else -> false
            }

    companion object {
        /**
         * Null title, image and content become "", while the other fields are copied as they are;
         * the constructor defaults cover the flags that are not passed.
         */
        fun fromFeedData(data: FeedData): ReleaseContentData? {
            val result = ReleaseContentData(
                    id = data.id,
                    type = data.type,
                    title = data.title ?: "",
                    titleImage = data.image ?: "",
                    desc = data.content ?: "",
                    shareUrl = data.shareUrl,
                    shareToken = data.shareToken,
                    likeNum = data.likedCount,
                    hasLike = data.hasLike,
                    lemonNum = data.lemonCount,
                    userInfo = data.userInfo,
                    hasShare = data.hasShare,
                    hasGiveLemon = data.hasGiveLemon
            )

            when (data.type) {
                14 -> {
                    val styleInfo = data.styleInfo
                    val movieData = data.dataJson
                    // Both the style info and the data JSON are required, and if either is missing
                    // the partly built result is dropped by returning null.
                    if (movieData != null && styleInfo != null) {
                        result.lemonGameObj = LemonGameObj(movieData, styleInfo)
                        result.materialJson = data.materialJson
                    } else {
                        return null
                    }
                }
                13 -> {
                    val movieData = data.dataJson
                    val motionData = data.motionJson
                    // A comic needs only one of the two JSON sources, so LemonComicObj may receive
                    // a null for the other.
                    if (motionData != null || movieData != null) {
                        result.lemonComicObj = LemonComicObj(movieData, motionData)
                    } else {
                        return null
                    }
                }
                12, 51 -> {
                    // The image doubles as the video's cover URL and duration is fixed at 0. A
                    // null videoUrl makes the whole function return null through the elvis return.
                    result.videoListObj = VideoData(
                            url = data.image ?: "",
                            maxHeight = data.height,
                            maxWidth = data.width,
                            videoUrl = data.videoUrl ?: return null,
                            duration = 0
                    )
                }
                else -> {
                    // Any other type, including 11 (image lists), cannot be built from FeedData
                    // and yields null.
                    return null
                }
            }
            return result
        }
    }

    // Only the shared fields are carried over; payload objects, shareToken, userInfo and the
    // permission flags are left out.
    fun toFeedData(): FeedData {
        val result = FeedData(id = id,
                title = title,
                content = desc,
                image = titleImage,
                shareUrl = shareUrl,
                hasLike = hasLike,
                likedCount = likeNum,
                lemonCount = lemonNum,
                hasGiveLemon = hasGiveLemon,
                hasShare = hasShare
        )
        // The type is not passed to the constructor, so it is set afterwards to keep it in the
        // result.
        result.type = type
        return result
    }
}
