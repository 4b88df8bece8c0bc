/*
 * Gson model that wraps one nullable vote entry read from the "info" key.
 */
package com.evneren.flash.model.activity

import com.google.gson.annotations.SerializedName

data class TraceActivityWorkInfo(
    @SerializedName("info")
    val info: VoteInfo?
)
