/*
 * Holds a motion comic parsed from JSON and converts it to and from ComicJSONData. toComicData
 * flattens every block's entities, musics and sounds into single lists, shifting each item's y by
 * the heights of the blocks above it. offsetsApplied limits that shift to one per instance.
 * fromComicJSONData leaves origins untouched.
 */
package com.fenvezo.player.data.comic

import com.fenvezo.player.data.MovieFlashEntity
import com.google.gson.annotations.SerializedName

data class MotionComicData(
    @SerializedName("app_version")
    val appVersion: String?,

    @SerializedName("author_id")
    val authorId: String?,

    @SerializedName("author_name")
    val authorName: String?,

    @SerializedName("bgm")
    val bgm: ComicMusicData?,

    @SerializedName("blocks")
    val blocks: List<MotionBlockData>?,

    @SerializedName("comic_id")
    val comicId: String?,

    @SerializedName("comic_json_path")
    val comicJsonPath: String?,

    @SerializedName("comic_title")
    val comicTitle: String?,

    @SerializedName("comic_title_image")
    val comicTitleImage: String?,

    @SerializedName("create_time")
    val createTime: String?,

    @SerializedName("device")
    val device: String?,

    @SerializedName("editor_version")
    val editorVersion: Int?,

    @SerializedName("last_support_editor_version")
    val lastSupportEditorVersion: Int?,

    @SerializedName("last_update_time")
    val lastUpdateTime: String?
) {

    /**
     * Because it is declared in the body, it is left out of equals, hashCode and copy, and Gson
     * skips it as transient.
     */
    @Transient
    private var offsetsApplied = false

    /**
     * Take blocks of heights 100 and 200. On the first call, block one's items keep their y and
     * block two's gain 100. Later calls keep top at 0, so y values stay unchanged while the lists
     * are rebuilt.
     */
    fun toComicData(): ComicJSONData {
        val blocks = ArrayList<MotionBlockData>()
        val entities = ArrayList<MovieFlashEntity>()
        val musics = ArrayList<ComicMusicData>()
        val sounds = ArrayList<ComicMusicData>()
        // Running offset: each block's items are shifted down by the heights of the blocks above it
        var top = 0
        this.blocks?.forEach { block ->
            blocks.add(block)
            // y is changed on the existing origin objects, so the offsets are only added on the
            // first call to toComicData.
            block.entities?.forEach { entity ->
                entity.origin.y += top
                entities.add(entity)
            }
            block.musics?.forEach { music ->
                music.origin.y += top
                musics.add(music)
            }
            block.sounds?.forEach { sound ->
                sound.origin.y += top
                sounds.add(sound)
            }
            if (!offsetsApplied) top += block.blockHeight
        }
        // It is set only after the loop, so all blocks get offset before the flag turns on.
        offsetsApplied = true
        return ComicJSONData(
            blocks, entities, musics, sounds, bgm, comicId, appVersion, authorId,
            authorName, comicTitle, comicTitleImage, createTime, device, editorVersion, 0,
            lastSupportEditorVersion, lastUpdateTime
        )
    }

    companion object {
        /**
         * Every block is cast to MotionBlockData, so a block of another ComicBlockData type throws
         * ClassCastException. comicJsonPath becomes null.
         */
        fun fromComicJSONData(dataJSONData: ComicJSONData): MotionComicData {
            return MotionComicData(
                dataJSONData.appVersion,
                dataJSONData.authorId,
                dataJSONData.authorName,
                dataJSONData.bgm,
                dataJSONData.blocks.map { it as MotionBlockData },
                dataJSONData.comicId,
                null,
                dataJSONData.comicTitle,
                dataJSONData.comicTitleImage,
                dataJSONData.createTime,
                dataJSONData.device,
                dataJSONData.editorVersion,
                dataJSONData.lastSupportEditorVersion,
                dataJSONData.lastUpdateTime
            )
        }
    }
}
