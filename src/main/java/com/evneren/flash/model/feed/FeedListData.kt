/*
 * Gson-parsed feed page holding the item list, a page number defaulting to 0, and optional act_id
 * and tag_show_info.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

data class FeedListData(
    @SerializedName("list") var list: List<FeedData>,
    var page: Int = 0,
    @SerializedName("act_id") var actId: String? = null,
    @SerializedName("tag_show_info") var tagShowInfo: TagShowInfo? = null,
)
