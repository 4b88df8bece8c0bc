/*
 * Response wrapper that holds the CommentWord entries found under the JSON key list.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class CommentWordList(
    @SerializedName("list") val list: List<CommentWord>
)
