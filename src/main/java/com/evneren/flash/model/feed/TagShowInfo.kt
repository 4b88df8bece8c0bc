/*
 * Gson model pairing an activity id with a tag display type.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

data class TagShowInfo(
        @SerializedName("act_id")
        var actId: String?,
        @SerializedName("show_tag_type")
        var showTagType: Int
)
