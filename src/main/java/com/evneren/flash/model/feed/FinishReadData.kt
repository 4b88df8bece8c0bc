/*
 * Gson fills num from the JSON integer field copper_reward_num.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

class FinishReadData(
    @SerializedName("copper_reward_num")
    var num:Int
)
