/*
 * Wraps one post found under the "info" key of a response.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

data class PostInfoData(
    @SerializedName("info")
    var info: PostData
)
