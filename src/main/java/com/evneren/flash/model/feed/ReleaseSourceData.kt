/*
 * Describes the source of a release as Gson parses it: a numeric object type and a string id, plus
 * optional comic and game objects.
 */
package com.evneren.flash.model.feed

import com.google.gson.annotations.SerializedName

data class ReleaseSourceData(
        @SerializedName("source_obj_type")
        var source_obj_type: Int,
        @SerializedName("source_obj_id")
        var source_obj_id: String,
        @SerializedName("comic_obj")
        var comic_obj: LemonComicObj?,
        @SerializedName("game_obj")
        var game_obj: LemonGameObj?
)
