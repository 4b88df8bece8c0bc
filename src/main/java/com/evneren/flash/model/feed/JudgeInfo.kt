/*
 * Holds a user's judgement code from "s" with like and dislike counts; helpers compare it to
 * companion constants.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

private const val TAG = "JudgeInfo"

class JudgeInfo(
    /**
     * 0/1/-1
     */
    @SerializedName("s")
    var info: Int,
    @SerializedName("like")
    var like: Int,
    @SerializedName("dislike")
    var dislike: Int
) {
    /**
     * Any code except -1 counts as judged, so UNSET (-2) returns true.
     */
    fun isJudged(): Boolean =
        info != NOT_JUDGE

    fun isLiked(): Boolean =
        info == LIKE

    fun isDisliked(): Boolean =
        info == DISLIKE

    companion object {

        const val DISLIKE = 0
        const val LIKE = 1
        const val NOT_JUDGE = -1

        const val UNSET = -2

    }
}
