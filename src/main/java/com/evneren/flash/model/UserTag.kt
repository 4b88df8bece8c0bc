/*
 * Title-and-id tag for Gson; because hashCode follows the same title-only equality, a HashSet
 * keeps one tag per title even when the ids differ.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

private const val TAG = "UserTag"
data class UserTag(
    @SerializedName("title") val title: String,
    @SerializedName("tag_id") val id: Int = 0
) {
    /**
     * As a body property, copy() resets it to false and toString leaves it out.
     */
    var isRecommend = false

    // Tags are equal by title alone
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserTag

        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }
}
