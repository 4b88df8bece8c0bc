/*
 * Holds a comic's metadata and block list, with each Kotlin field mapped to a snake_case JSON key
 * through Gson's SerializedName. It converts field by field to and from ComicJSONData. Every field
 * is nullable and has no default, so a key absent from the JSON leaves its field null.
 */
package com.fenvezo.player.data.comic

import com.google.gson.annotations.SerializedName

/**
 * Because this is a data class, equals, hashCode and copy cover all thirteen constructor fields,
 * including the blocks list.
 */
data class StaticComicData(
    @SerializedName("app_version")
    val appVersion: String?,
    @SerializedName("author_id")
    val authorId: String?,
    @SerializedName("author_name")
    val authorName: String?,
    @SerializedName("blocks")
    val blocks: List<ComicBlockData>?,
    @SerializedName("comic_id")
    val comicId: String?,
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
    @SerializedName("last_edit_block")
    val lastEditBlock: Int?,
    @SerializedName("last_support_editor_version")
    val lastSupportEditorVersion: Int?,
    @SerializedName("last_update_time")
    val lastUpdateTime: String?
)
{
        /**
         * Puts an empty list in place of null blocks, so callers of the result need not null-check
         * the block list. Every other field is copied as it is.
         */
        fun toComicData():ComicJSONData{
            return ComicJSONData(
                blocks = blocks ?: emptyList(),
                comicId = comicId,
                appVersion = appVersion,
                authorId = authorId,
                authorName = authorName,
                comicTitle = comicTitle,
                comicTitleImage = comicTitleImage,
                createTime = createTime,
                device = device,
                editorVersion = editorVersion,
                lastEditBlock = lastEditBlock,
                lastSupportEditorVersion = lastSupportEditorVersion,
                lastUpdateTime = lastUpdateTime
            )
        }
    companion object{
        /**
         * Does the reverse of toComicData, copying each field by name. A round trip through both
         * methods turns null blocks into an empty list, and this method does not turn it back into
         * null.
         */
        fun fromComicJSONData(data:ComicJSONData):StaticComicData{
            return StaticComicData(
                appVersion = data.appVersion,
                authorId = data.authorId,
                authorName = data.authorName,
                blocks = data.blocks,
                comicId = data.comicId,
                comicTitle = data.comicTitle,
                comicTitleImage = data.comicTitleImage,
                createTime = data.createTime,
                device = data.device,
                editorVersion = data.editorVersion,
                lastEditBlock = data.lastEditBlock,
                lastSupportEditorVersion = data.lastSupportEditorVersion,
                lastUpdateTime = data.lastUpdateTime
            )
        }
    }

}
