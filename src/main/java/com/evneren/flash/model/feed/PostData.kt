/*
 * Holds one post as Gson maps it from JSON and turns it into the FeedData shown in feeds.
 * toFeedData copies the shared fields, picks a cover image through a fallback chain and attaches
 * this whole object, so the two stay linked. Several flags are Int values rather than Boolean, as
 * the JSON sends them.
 */
package com.evneren.flash.model.feed

import com.cyvario.data_sdk.model.UserProfile
import com.google.gson.annotations.SerializedName

data class PostData(
    @SerializedName("content_id", alternate = ["post_id"])
    var id: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("content")
    var content: String,
    @SerializedName("type")
    var type: Int,
    @SerializedName("img_obj_list")
    var imageList: List<ImageData>?,
    @SerializedName("video_obj")
    var video: VideoData?,
    @SerializedName("like_num")
    var likeCount: Int,
    @SerializedName("has_like")
    var liked: Int,
    @SerializedName("comment_num")
    var commentNum: Int,
    @SerializedName("share_url")
    var shareUrl: String,
    @SerializedName("share_token")
    var shareToken: String,
    @SerializedName("lemon_num")
    var lemonCount: Int,
    @SerializedName("user_info")
    var userInfo: UserProfile?,
    @SerializedName("author_id")
    var authorId: String? = null,
    @SerializedName("tags")
    var tags: String? = null,
    @SerializedName("apply_work_status")
    var applyStatus: Int,
    /* 发布者是否分享过，1为分享过 */
    @SerializedName(value = "has_share")
    var hasShare: Int = 0,
    @SerializedName("title_image")
    var image: String? = null,
    /* 请求用户是否赠送过柠檬 */
    @SerializedName(value = "has_give_lemon")
    var hasGiveLemon: Int = 0,
    /* 是否允许分享图片 */
    @SerializedName(value = "allow_share_img")
    var allowShareImg: Int = 0,
    @SerializedName("allow_save_img")
    var allowSaveImg: Int = 0,
    /*bgm对象*/
    @SerializedName("bgm_info")
    var bgmInfo: BgmInfo
) {
    /**
     * The cover goes title_image, then the first image's url, then the video url, then "". For
     * example, with no title image and an empty image list, a video url of "a.mp4" becomes the
     * cover. Width and height are always 713 and 1036, whatever the media's real size.
     */
    fun toFeedData(): FeedData = FeedData(
        id = id,
        title = title,
        content = content,
        likedCount = likeCount,
        hasLike = liked,
        image = image ?: imageList?.firstOrNull()?.url ?: video?.url ?: "",
        width = 713,
        height = 1036,
        type = type,
        tags = tags,
        authorId = authorId,
        shareUrl = shareUrl,
        shareToken = shareToken,
        lemonCount = lemonCount,
        hasShare = hasShare,
        hasGiveLemon = hasGiveLemon
    ).apply {
        // The qualified this is needed because inside apply plain this is the FeedData. It keeps
        // fields FeedData doesn't copy, such as userInfo and bgmInfo, within reach.
        detail = this@PostData
        // This reads video.videoUrl, not the video.url used as the cover fallback above.
        videoUrl = video?.videoUrl
    }
}
