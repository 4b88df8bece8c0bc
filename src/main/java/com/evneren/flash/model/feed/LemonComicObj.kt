package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

/**
 * 柠檬互动数据类
 */

data class LemonComicObj(
    /**
     * 数据集
     */
    @SerializedName("data_json")
    val dataJson: String?,
    /**
     * 动效
     */
    @SerializedName("motion_json")
    val motionJson: String?
)
