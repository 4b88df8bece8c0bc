/*
 * Gson model of one trace's vote entry: its count, rank, remaining votes and work and voting
 * status, plus derived flags for display and stopped voting.
 */
package com.evneren.flash.model.activity

import com.google.gson.annotations.SerializedName

data class VoteInfo(
    @SerializedName("trace_id")
    val traceId: String?,
    @SerializedName("title")
    val title: String?,
    /** 票数 */
    @SerializedName("vote_num")
    var voteNum: Int,
    /** 排名 */
    @SerializedName("rank_id")
    var rank: Int,
    /** 作品状态， 1-正常 */
    @SerializedName("work_status")
    var workStatus: Int,
    @SerializedName("left_vote_num")
    var remainTicketCount: Int,
    @SerializedName("target_user_id")
    var userId: String?,
    @SerializedName("alter_msg")
    var alertMsg: String?,
    /** 状态， 1-正常， 投票中； 2-停止投票*/
    @SerializedName("status")
    val status: Int = 0
) {
    /**
     * True only for a normal work (1) whose voting is live (1) or stopped (2). For example,
     * workStatus 1 with status 0 gives false.
     */
    val isVisible: Boolean
        get() = workStatus == 1 && (status == 1 || status == 2)

    /**
     * A visible entry can also be stopped.
     */
    val isStopped: Boolean
        get() = status == 2
}
