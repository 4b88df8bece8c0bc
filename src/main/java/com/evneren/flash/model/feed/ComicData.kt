/*
 * Gson wrapper whose only field reads the single_info JSON object.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

data class ComicData(
        @SerializedName("single_info")
    var info: ComicInfoData
)
