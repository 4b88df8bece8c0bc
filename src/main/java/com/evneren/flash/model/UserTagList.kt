package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

/**
 * 用户标签
 */
data class UserTagList(
    @SerializedName("list")
    val list: List<UserTag>
)
