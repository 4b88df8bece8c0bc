/*
 * Holds today's creator and reader prices, a sign string and a jump URL.
 */
package com.evneren.flash.model.activity

import com.google.gson.annotations.SerializedName

private const val TAG = "RankRewordInfo"

/**
 * With no parameter defaults Gson skips this constructor, so missing keys leave these non-null
 * fields null.
 */
class RankRewordInfo(
    @SerializedName("today_creator_price")
    var creatorPrice: Float,
    @SerializedName("today_reader_price")
    var readerPrice: Float,
    @SerializedName("today_sign")
    var sign: String,
    @SerializedName("jump_url")
    var jumpUrl: String
)
