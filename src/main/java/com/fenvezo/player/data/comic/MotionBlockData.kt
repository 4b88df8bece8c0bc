/*
 * One block of a motion comic. Any of its entity, music or sound lists is null when absent from
 * the JSON.
 */
package com.fenvezo.player.data.comic

import com.fenvezo.player.data.MovieFlashEntity
import com.google.gson.annotations.SerializedName

data class MotionBlockData(
    @SerializedName("entities")
    val entities: List<MovieFlashEntity>?,
    @SerializedName("musics")
    val musics: List<ComicMusicData>?,
    @SerializedName("sounds")
    val sounds: List<ComicMusicData>?
) : ComicBlockData() {
}
