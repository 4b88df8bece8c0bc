/*
 * Gson model for a task reward: copper amount and an optional jump URL.
 */
package com.evneren.flash.model.activity

import com.google.gson.annotations.SerializedName

data class TaskRewardInfo(
    @SerializedName("copper_num")
    var copperNum: Int = 0,
    @SerializedName(value = "jump_url")
    var taskUrl: String? = null
)
