/*
 * Wraps the gift_list JSON array as GiftInfo items.
 */
package com.evneren.flash.model.live

import com.google.gson.annotations.SerializedName

data class GiftList(
    @SerializedName("gift_list")
    val list: List<GiftInfo>
)
