/*
 * Holds a comic's parsed JSON (its image blocks, flash entities, music and sound clips, and
 * metadata) and prepares it for display. resolveUrls turns block and audio paths into full URLs.
 * resolveLongImage swaps tall images for crop-URL segments. scaleEntity rescales flash entities
 * and audio origins from the first block's width to the shown width, and preloadImages warms the
 * Glide cache. Parcel support writes and reads every field in one fixed order, with an int
 * presence flag ahead of each nullable list, object or Int, so writeToParcel and
 * Creator.createFromParcel must change together.
 */
package com.fenvezo.player.data.comic

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import cn.almenex.common.utils.UrlBuilder
import com.bumptech.glide.Glide
import com.fenvezo.player.data.MovieFlashEntity
import com.google.gson.annotations.SerializedName
import kotlin.math.min
import kotlin.math.roundToInt

private const val TAG = "ComicData"

data class ComicJSONData(
        var blocks: List<ComicBlockData>,
        var flashEntities: List<MovieFlashEntity>? = null,
        var musics: List<ComicMusicData>? = null,
        var sounds: List<ComicMusicData>? = null,
        var bgm: ComicMusicData? = null,
        var comicId: String? = null, //漫画id
        @SerializedName("app_version")
        val appVersion: String?, //app version
        @SerializedName("author_id")
        val authorId: String?, //作者id
        @SerializedName("author_name")
        val authorName: String?, //作者名称
        @SerializedName("comic_title")
        val comicTitle: String?, //漫画名称
        @SerializedName("comic_title_image")
        val comicTitleImage: String?, //漫画标题图片链接
        @SerializedName("create_time")
        val createTime: String?, //创建时间
        @SerializedName("device")
        val device: String?,
        @SerializedName("editor_version")
        val editorVersion: Int?, //判断当前json的编辑器版本
        @SerializedName("last_edit_block")
        val lastEditBlock: Int?, //最后编辑的block index
        @SerializedName("last_support_editor_version")
        val lastSupportEditorVersion: Int?, //最低支持的版本版本
        @SerializedName("last_update_time")
        val lastUpdateTime: String? //最后更新时间
) : Parcelable {

    /**
     * 会根据基准进行缩放
     * @param width 为图片的实际宽
     */
    fun scaleEntity(width: Int) {
        // Ratio of the shown width to the first block's width, computed in floating point; for
        // example, width 1080 against a 720-wide block gives 1.5. blocks must hold at least one
        // element, and only the first block serves as the reference.
        val scale = width.toFloat() / blocks[0].getWidth()
        flashEntities?.forEach {
            it.scaleProps(scale)
        }
        // Music and sound origins are scaled in place on both axes by the same factor, so calling
        // this twice applies the factor twice.
        musics?.forEach {
            it.origin.apply {
                x *= scale
                y *= scale
            }
        }
        sounds?.forEach {
            it.origin.apply {
                x *= scale
                y *= scale
            }
        }
    }

    /**
     * Block files go through toAbsolute, while audio goes through toResourceUrl. Null or blank
     * paths are kept as they are, and every other entry is rewritten in place.
     */
    fun resolveUrls(hosts: UrlBuilder) {
        for (comicBlockData in blocks) {
            val fileUrl = comicBlockData.fileUrl
            if (!fileUrl.isNullOrBlank()) {
                val url = hosts.toAbsolute(fileUrl)
                comicBlockData.fileUrl = url
            }
        }
        musics?.forEach {
            val url = it.musicUrl
            if (!url.isNullOrBlank()) {
                it.musicUrl = hosts.toResourceUrl(url)
            }
        }
        sounds?.forEach {
            val url = it.musicUrl
            if (!url.isNullOrBlank()) {
                it.musicUrl = hosts.toResourceUrl(url)
            }
        }
    }

    /**
     * Replaces blocks with a newly built list, so the previous list object is left unmodified.
     */
    fun resolveLongImage(maxImageWidth: Int) {
        blocks = resolveLongImage(maxImageWidth, blocks)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The block count precedes the blocks so the reader knows how many to read. The write
        // order here must match Creator.createFromParcel exactly.
        dest.writeInt(blocks.size)
        blocks.forEach {
            dest.writeParcelable(it, flags)
        }

        // Writes 1, then the size, then the elements when the list is present, or a lone 0 when it
        // is null. This lets the reader restore null separately from an empty list.
        flashEntities?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { entity ->
                dest.writeParcelable(entity, flags)
            }
        } ?: dest.writeInt(0)

        // Audio entries are written through their own writeToParcel rather than writeParcelable,
        // so no class name is stored and the reader calls ComicMusicData.CREATOR directly.
        musics?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { music ->
                music.writeToParcel(dest, 0)
            }
        } ?: dest.writeInt(0)

        sounds?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { sound ->
                sound.writeToParcel(dest, 0)
            }
        } ?: dest.writeInt(0)

        bgm?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)

        dest.writeString(comicId)
        dest.writeString(appVersion)
        dest.writeString(authorId)
        dest.writeString(authorName)
        dest.writeString(comicTitle)
        dest.writeString(comicTitleImage)
        dest.writeString(createTime)
        dest.writeString(device)
        // Nullable Int fields use the same flag-then-value pattern, because writeInt cannot carry
        // null.
        editorVersion?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        lastEditBlock?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        lastSupportEditorVersion?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        dest.writeString(lastUpdateTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ComicJSONData> = Creator()

        /**
         * Each input block yields either itself or its segments, in input order, in a fresh
         * ArrayList.
         */
        fun resolveLongImage(maxImageWidth: Int, blocks: List<ComicBlockData>): List<ComicBlockData> {
            return ArrayList<ComicBlockData>().apply {
                for (block in blocks)
                    splitImage(maxImageWidth, block, this)
            }
        }

        /**
         * Splits one tall block into vertical crops. For a 1000x5000 image with max width 800:
         * screenWidth is 800, the scaled height is 4000 and the segment cap is 1200. That gives
         * 1200 at offset 0 and 1200 at 1200; the remaining 1600 is below 2400, so the last segment
         * is 1600 at 2400.
         */
        private fun splitImage(maxImageWidth: Int, block: ComicBlockData, out: MutableList<ComicBlockData>) {
            val imageWidth = block.getWidth()
            val imageHeight = block.getHeight()
            val screenWidth = min(imageWidth, maxImageWidth)

            //按显示宽度等比缩放后的高度
            val height = (imageHeight * screenWidth.toFloat() / imageWidth).roundToInt()
            //每段的最大高度为宽度的1.5倍
            val maxImageHeightByScreenScale = (screenWidth * 1.5f).roundToInt()
            // Dropping the query lets the crop parameters start a fresh one and leaves only the
            // path for the gif check.
            val modifiedFileUrl = Uri.parse(block.fileUrl).buildUpon().clearQuery().toString()
            // Only images whose scaled height exceeds the display width are split. Any URL
            // containing ".gif" stays whole.
            if (height > screenWidth && !modifiedFileUrl.contains(".gif")) {
                var startPosition = 0
                while (startPosition < height) {
                    val subBlock = ComicBlockData()
                    val remaining = height - startPosition
                    val subImageHeight = min(maxImageHeightByScreenScale, remaining)
                    //剩余部分不足两段时不再切分
                    val subItemImageHeight = if (remaining < maxImageHeightByScreenScale * 2) remaining else subImageHeight
                    subBlock.blockWidth = screenWidth
                    subBlock.blockHeight = subItemImageHeight
                    // Each segment gets the display width and its own height. Its URL asks for a
                    // thumbnail at that width, then a crop of that height at that offset, plus
                    // quality and format options.
                    subBlock.fileUrl = modifiedFileUrl + "?imageMogr2" + cropImageParams(screenWidth, startPosition, subItemImageHeight) + "/q/50/format/webp"
                    out.add(subBlock)
                    startPosition += subItemImageHeight
                }
            } else
                out.add(block)
        }

        private fun cropImageParams(screenWidth: Int, startPosition: Int, subImageHeight: Int): String {
            // For example, 800, 2400 and 1600 give "/thumbnail/800x/crop/!800x1600a0a2400", with x
            // offset 0 and y offset startPosition.
            return "/thumbnail/${screenWidth}x/crop/!${screenWidth}x${subImageHeight}a0a${startPosition}"
        }

        fun preloadImages(context: Context, imageWidth: Int, blocks: List<ComicBlockData>) {
            for (i in blocks) {
                // The flag is set before loading, so each block is requested at most once per
                // object across repeated calls, and a failed preload is not retried.
                if (!i.preloaded) {
                    i.preloaded = true
                    Glide.with(context).load(i.getDisplayUrl(imageWidth)).preload()
                }
            }
        }
    }

    class Creator : Parcelable.Creator<ComicJSONData> {
        override fun createFromParcel(source: Parcel): ComicJSONData {
            // blockCount also sizes the list up front.
            val blockCount = source.readInt()
            val blocks = ArrayList<ComicBlockData>(blockCount)
            repeat(blockCount) {
                // The non-null assertion throws if the parcel yields a null element here.
                blocks.add(source.readParcelable<ComicBlockData>(ComicJSONData::class.java.classLoader)!!)
            }

            // A 0 flag means the list was null when written, and in that case no count follows.
            val entities = if (source.readInt() != 0) {
                val count = source.readInt()
                ArrayList<MovieFlashEntity>(count).apply {
                    repeat(count) {
                        add(source.readParcelable<MovieFlashEntity>(ComicJSONData::class.java.classLoader)!!)
                    }
                }
            } else null

            val musics = if (source.readInt() != 0) {
                val count = source.readInt()
                ArrayList<ComicMusicData>(count).apply {
                    repeat(count) {
                        add(ComicMusicData.CREATOR.createFromParcel(source))
                    }
                }
            } else null

            val sounds = if (source.readInt() != 0) {
                val count = source.readInt()
                ArrayList<ComicMusicData>(count).apply {
                    repeat(count) {
                        add(ComicMusicData.CREATOR.createFromParcel(source))
                    }
                }
            } else null

            val bgm = if (source.readInt() != 0) {
                ComicMusicData.CREATOR.createFromParcel(source)
            } else null

            val id = source.readString()
            val appVer = source.readString()
            val authId = source.readString()
            val authName = source.readString()
            val comicName = source.readString()
            val comTitleImg = source.readString()
            val creaTime = source.readString()
            val dev = source.readString()
            // Each optional Int reads its flag first and becomes null when the flag is 0.
            val editorVer = if (source.readInt() != 0) source.readInt() else null
            val lastEditBlock = if (source.readInt() != 0) source.readInt() else null
            val lastSupportVer = if (source.readInt() != 0) source.readInt() else null
            val lastUpdateTime = source.readString()

            // Arguments follow the constructor's parameter order, which matches the order the
            // fields were written.
            return ComicJSONData(blocks, entities, musics, sounds, bgm, id, appVer, authId,
                    authName, comicName, comTitleImg, creaTime, dev, editorVer, lastEditBlock,
                    lastSupportVer, lastUpdateTime)
        }

        override fun newArray(size: Int): Array<ComicJSONData?> {
            return arrayOfNulls(size)
        }
    }
}
