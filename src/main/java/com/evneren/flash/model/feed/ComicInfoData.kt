/*
 * Maps one comic feed entry from JSON by its Gson field names, and converts it to and from the
 * general FeedData model. toFeedData sets a fixed 640 by 400 size, type 4 and empty tags.
 * fromFeedData gives the comic token an empty string and the comment count 0. So neither direction
 * carries every field across. The fields declared in the class body hold parsed parts of the JSON
 * strings, and neither conversion sets them.
 */
package com.evneren.flash.model.feed

import com.fenvezo.player.data.comic.ComicJSONData
import com.cyvario.data_sdk.model.UserProfile
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * 漫画的动态Feed数据
 */
data class ComicInfoData(
    @SerializedName("comic_id") var comicId: Int,
    // 漫画token
    @SerializedName("comic_token") var comicToken: String,
    @SerializedName("group_id") var groupId: Int = 0,

    @SerializedName("title") var title: String,

    // 漫画封面
    @SerializedName("title_image") var titleImage: String,

    // 漫画数据json格式，漫画内容在其中
    @SerializedName("data_json") var dataJson: String?,

    @SerializedName("intro") var intro: String,
    // 点赞数
    @SerializedName("like_num") var likeNum: Int,
    // 是否点赞
    @SerializedName("has_like") var hasLiked: Int,
    // 评论数
    @SerializedName("comment_num") var commentNum: Int,

    @SerializedName("motion_json") var motionJson: String?,
    /**
     * 漫画分享的链接
     */
    @SerializedName("share_url") var shareUrl: String?,

    /**
     * 漫画分享的token
     */
    @SerializedName("share_token") var shareToken: String?,
    // 该漫画被赠送的檬檬数量
    @SerializedName("lemon_num") var lemonCount: Int,
    // 作者信息
    @SerializedName("user_info") var userInfo: UserProfile? = null,

    @SerializedName("tags") var tags: String? = null,

    /**
     * 作者id.
     */
    @SerializedName("author_id")
    var authorId: String? = null,
    /**
     * 是否可以分享.
     */
    @SerializedName("has_share")
    var hasShare: Int = 0,
    /**
     * 是否有赠送檬檬的权限.
     */
    @SerializedName("has_give_lemon")
    var hasGiveLemon: Int = 0,
    /**
     * 是否允许分享图片.
     */
    @SerializedName("allow_share_img")
    var allowShareImg: Int = 0,
    /**
     * 是否允许保存图片.
     */
    @SerializedName("allow_save_img")
    var allowSaveImg: Int = 0
) {
    // 对 dataJson 的部分数据进行缓存
    var comicData: ComicJSONData? = null
    /**
     * Because these caches are declared outside the primary constructor, they are left out of
     * equals, hashCode, copy and toString, and each new instance starts with them null.
     */
    var staticJsonData: JsonObject? = null
    var motionJsonData: JsonObject? = null


    /**
     * 转换成 FeedData 对象
     */
    fun toFeedData(): FeedData = FeedData(
        id = comicId.toString(),
        title = title,
        content = intro,
        likedCount = likeNum,
        hasLike = hasLiked,
        image = titleImage,
        width = 640,
        height = 400,
        type = 4,
        tags = "",
        authorId = authorId,
        shareUrl = shareUrl,
        shareToken = shareToken,
        lemonCount = lemonCount,
        hasShare = hasShare,
        hasGiveLemon = hasGiveLemon
    )

    companion object {
        // An id that is not a whole number, such as "abc" or "12a", becomes 0. Null title, image,
        // intro and dataJson become empty strings, but motionJson stays null. groupId and the
        // image share and save flags are not copied and keep their default of 0.
        fun fromFeedData(data: FeedData): ComicInfoData = ComicInfoData(
            comicId = data.id.toIntOrNull() ?: 0,
            comicToken = "",
            title = data.title ?: "",
            titleImage = data.image ?: "",
            intro = data.content ?: "",
            dataJson = data.dataJson ?: "",
            likeNum = data.likedCount,
            hasLiked = data.hasLike,
            commentNum = 0,
            motionJson = data.motionJson,
            shareToken = data.shareToken,
            shareUrl = data.shareUrl,
            lemonCount = data.lemonCount,
            userInfo = data.userInfo,
            tags = data.tags,
            authorId = data.authorId,
            hasShare = data.hasShare,
            hasGiveLemon = data.hasGiveLemon
        )
    }

}

private const val TAG = "ComicInfoData"
