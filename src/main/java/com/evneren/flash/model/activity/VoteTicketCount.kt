/*
 * Gson model that reads only the remaining vote count from "left_vote_num".
 */
package com.evneren.flash.model.activity

import com.google.gson.annotations.SerializedName

data class VoteTicketCount(
    @SerializedName("left_vote_num")
    val count: Int
)
