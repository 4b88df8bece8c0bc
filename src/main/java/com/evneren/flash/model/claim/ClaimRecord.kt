/*
 * Describes a claim record mapped from JSON: what was submitted, the reject text, a status code
 * and two attempt counters. Optional text fields are nullable. The companion holds the three
 * status codes.
 */
package com.evneren.flash.model.claim

import com.google.gson.annotations.SerializedName
import com.evneren.flash.model.feed.ImageData

data class ClaimRecord(
        @SerializedName("chuman_number") val chumanNumber: String?,
        @SerializedName("chuman_acount") val chumanAcount: String?,
        @SerializedName("share_url") val shareUrl: String?,
        @SerializedName("qq") val qq: String?,
        @SerializedName(value = "img_list", alternate = ["img_list_obj"]) val imgList: List<ImageData>?,
        @SerializedName("desc") val desc: String?,
        @SerializedName("reject_desc") val rejectDesc: String?,
        @SerializedName("status") val status: Int,
        @SerializedName("left_times") val leftTimes: Int,
        @SerializedName("standard_times") val standardTimes: Int,
        @SerializedName("obj_id") val objId: String?,
        @SerializedName("obj_type") val objType: Int,
        @SerializedName("robot_user_id") val authorId: String? = ""
) {
    /**
     * Status codes for status: 0 pending, 1 approved, 2 rejected.
     */
    companion object {
        /**
         * 待处理
         */
        const val STATUS_PANDING = 0

        /**
         * 处理通过
         */
        const val STATUS_RESOLVE = 1

        /**
         * 处理驳回
         */
        const val STATUS_REJECT = 2
    }
}
