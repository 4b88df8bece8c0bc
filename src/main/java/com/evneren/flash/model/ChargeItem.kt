/*
 * Gson model of a charge item whose silver count, price and corner text all arrive as nullable
 * strings, not numbers.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class ChargeItem(
    @SerializedName("item_id") val id: String?,
    @SerializedName("silver_num") var silverCount: String?,
    @SerializedName("rmb_num") var price: String?,
    @SerializedName("icon_text") var cornerText: String?
)
