/*
 * Gson model of a banner with image, jump target, jump type and rule text; sceneId and actId have
 * empty-string constructor defaults.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class BannerData(
    @SerializedName("banner_id") var id: String?,
    @SerializedName("title_image") var image: String?,
    @SerializedName("jump_url") var linkUrl: String?,
    @SerializedName("jump_type") var linkType: Int,
    @SerializedName("rule_title") var ruleTitle: String?,
    @SerializedName("rule_detail") var ruleDetail: String?,
    @SerializedName("scence_id") var sceneId: String? = "",
    @SerializedName("act_id") var actId: String? = ""
) {
    /**
     * Marked transient so Gson neither reads nor writes it, keeping this flag as in-memory state
     * outside the JSON.
     */
    @Transient
    var isShown = false
}
