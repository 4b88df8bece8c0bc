/*
 * Wraps one MovieInfoData read from a response's "single_info" key.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

data class MovieRespData(
    @SerializedName("single_info")
    val info: MovieInfoData
)
