package com.evneren.flash.model.feed

import com.fenvezo.player.data.base.MovieStyleDetail
import com.google.gson.annotations.SerializedName

/**
 * 柠檬互动数据类
 */

data class LemonGameObj(
    /**
     * 数据集
     */
    @SerializedName("data_json")
    val dataJson: String,
    @SerializedName("style_info")
    val styleInfo: MovieStyleDetail
)
