/*
 * Holds one movie entry whose fields Gson fills from the SerializedName keys, and converts it to
 * and from FeedData. toFeedData copies the shared display and social fields across, and
 * fromFeedData builds an entry back from a FeedData. A round trip loses data: toFeedData passes no
 * dataJson, styleInfo, userInfo, groupId, token or commentMum, so those come back empty or zero. A
 * JsonObject can be attached separately after construction.
 */
package com.evneren.flash.model.feed

import com.fenvezo.player.data.MovieJson
import com.fenvezo.player.data.base.MovieStyleDetail
import com.cyvario.data_sdk.model.UserProfile
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class MovieInfoData(
    @SerializedName("group_id")
    var groupId: Int = 0,
    @SerializedName("single_id")
    var singleId: String,
    @SerializedName("token")
    var token: String? = null,
    @SerializedName("title")
    var title: String,
    @SerializedName("title_image")
    var titleImage: String,
    @SerializedName("desc")
    var desc: String,
    /**
     * 电影数据的Json
     */
    @SerializedName("data_json")
    var dataJson: String,
    @SerializedName("has_like")
    var hasLiked: Int,
    /**
     * 点赞数
     */
    @SerializedName("like_num")
    var likeMum: Int,
    /**
     * 评论数
     */
    @SerializedName("comment_num")
    var commentMum: Int,

    @SerializedName("style_info")
    var styleInfo: MovieStyleDetail?,

    @SerializedName("share_url")
    var shareUrl: String?,
    @SerializedName("share_token")
    var shareToken: String?,
    var movieJson: MovieJson? = null,
    @SerializedName("lemon_num")
    var lemonCount: Int,
    @SerializedName("author_id")
    var authorId: String? = null,
    @SerializedName("tags")
    var tags: String? = null,
    @SerializedName("user_info")
    var userInfo: UserProfile? = null,
    @SerializedName("has_share")
    var hasShare: Int = 0,
    @SerializedName("has_give_lemon")
    var hasGiveLemon: Int = 0,
    @SerializedName("allow_share_img")
    var allowShareImg: Int = 0,
    @SerializedName("allow_save_img")
    var allowSaveImg: Int = 0
) {
    /**
     * Fields map by name, for example desc becomes content and likeMum becomes likedCount. The
     * three integer literals are positional, so they fill the FeedData parameters that directly
     * follow image and are the same for every entry.
     */
    fun toFeedData(): FeedData {
        return FeedData(
            id = singleId,
            title = title,
            content = desc,
            likedCount = likeMum,
            hasLike = hasLiked,
            image = titleImage,
            713,
            1036,
            2,
            tags = tags,
            authorId = authorId,
            shareUrl = shareUrl,
            shareToken = shareToken,
            lemonCount = lemonCount,
            hasGiveLemon = hasGiveLemon,
            hasShare = hasShare
        )
    }

    /**
     * This property is declared in the class body rather than the constructor, so the data class
     * leaves it out of equals, hashCode, toString and copy. A copy therefore starts with it null.
     */
    private var jsonObject: JsonObject? = null

    fun getJsonObject(): JsonObject? {
        return jsonObject
    }

    fun setJsonObject(jsonObject: JsonObject?) {
        this.jsonObject = jsonObject
    }

    companion object {
        /**
         * Null title, image, content and dataJson become empty strings, and token is set to empty
         * rather than null. groupId and commentMum are 0 because FeedData supplies neither.
         */
        fun fromFeedData(feedData: FeedData): MovieInfoData {
            return MovieInfoData(
                groupId = 0,
                singleId = feedData.id,
                title = feedData.title ?: "",
                token = "",
                titleImage = feedData.image ?: "",
                desc = feedData.content ?: "",
                hasShare = feedData.hasShare,
                dataJson = feedData.dataJson ?: "",
                hasLiked = feedData.hasLike,
                likeMum = feedData.likedCount,
                commentMum = 0,
                styleInfo = feedData.styleInfo,
                shareUrl = feedData.shareUrl,
                shareToken = feedData.shareToken,
                lemonCount = feedData.lemonCount,
                authorId = feedData.authorId,
                tags = feedData.tags,
                userInfo = feedData.userInfo,
                hasGiveLemon = feedData.hasGiveLemon
            )
        }
    }
}
