/*
 * Models a user's space statistics (lemon counts, released content, fans and follows), with anchor
 * info and tags on top of UserProfile, all mapped by Gson from JSON. The two methods turn the tag
 * list into text.
 */
package com.evneren.flash.model.user

import com.cyvario.data_sdk.model.UserProfile
import com.google.gson.annotations.SerializedName
import com.evneren.flash.model.UserTag

/** A user's space; its signature is the one UserProfile holds (Gson takes one "signature" field). */
data class SpaceInfo(
    @SerializedName("give_lemon_num")
    var giveLemonNum: Int = 0,
    @SerializedName("receive_lemon_num")
    var receiveLemonNum: Int = 0,
    @SerializedName("release_content_num")
    var releaseContentNum: Int = 0,
    @SerializedName("fans_num")
    var fansNum: Int = 0,
    @SerializedName("follow_num")
    var followNum: Int = 0,
    @SerializedName("anchor_info")
    var anchorInfo: AnchorInfo? = null,
    @SerializedName("tag_list")
    var tags: List<UserTag>? = null,
): UserProfile() {
    /**
     * Joins every tag title with commas, blank titles included. Returns null when tags is null and
     * an empty string when the list is empty.
     */
    fun getTagString(): String? = tags?.joinToString(",") {
        it.title
    }

    /**
     * Unlike getTagString, this drops blank titles and returns an empty list instead of null when
     * tags is null.
     */
    fun getTagList(): List<String> = tags?.map {
        it.title
    }?.filter {
        it.isNotBlank()
    } ?: emptyList()

}
