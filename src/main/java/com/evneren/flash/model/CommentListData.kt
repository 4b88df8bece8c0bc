/*
 * Response wrapper that holds the CommentData entries found under the JSON key list.
 */
package com.evneren.flash.model

import com.google.gson.annotations.SerializedName

data class CommentListData(
    @SerializedName("list") val list: List<CommentData>
)
