/*
 * Gson pair of an obj_id identifier and a title, both declared non-null in Kotlin.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class CommentWord(
    @SerializedName("obj_id") val id: String,
    @SerializedName("title") val title: String
)
