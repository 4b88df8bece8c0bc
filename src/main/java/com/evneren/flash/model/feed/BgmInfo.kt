/*
 * Gson model holding three nullable strings, each read from the snake_case key named beside it.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

data class BgmInfo(
        @SerializedName("act_id")
        var actId: String?,
        @SerializedName("bgm_url")
        var bgmUrl: String?,
        @SerializedName("title_image")
        var titleImage: String?
)
