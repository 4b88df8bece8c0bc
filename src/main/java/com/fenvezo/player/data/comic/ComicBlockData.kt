/*
 * Describes one comic image block: Gson fills it from JSON and it is passed around as a
 * Parcelable. Its size getters fall back from the explicit block size to Properties, then to
 * defaults. getDisplayUrl scales the height to a requested width, builds a sized image URL from
 * getAbsoluteFileUrl, and caches the result in transient fields.
 */
package com.fenvezo.player.data.comic

import android.os.Parcel
import android.os.Parcelable
import cn.almenex.common.utils.ServerHolder
import com.fenvezo.player.data.Properties
import com.fenvezo.player.util.ResourceLoader
import com.google.gson.annotations.SerializedName
import java.util.UUID
import kotlin.math.roundToInt

open class ComicBlockData(
        @SerializedName(KEY_FILE_NAME) var fileUrl: String? = null,
        @SerializedName("block_width") var blockWidth: Int = 0,
        @SerializedName("block_height") var blockHeight: Int = 0,
        @SerializedName("properties") val properties: Properties? = null,
        @SerializedName("block_id") var blockId: String? = null,
        @SerializedName(KEY_LEMON_HOST) var lemonHost: Int = 0
) :
        Parcelable {
    companion object {
        const val KEY_FILE_NAME = "block_filename"
        const val KEY_LEMON_HOST = "lemon_host"
        const val FORMAT = "webp"
        const val QUELITY = 50

        @JvmField
        val CREATOR: Parcelable.Creator<ComicBlockData> = object : Parcelable.Creator<ComicBlockData> {
            // Reads fields in exactly the order writeToParcel writes them; changing one side alone
            // shifts every later value.
            override fun createFromParcel(source: Parcel): ComicBlockData = ComicBlockData(
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readParcelable(ComicBlockData::class.java.classLoader),
                    source.readString(),
                    source.readInt()
            )
            override fun newArray(size: Int): Array<ComicBlockData?> = arrayOfNulls(size)
        }
    }
    /**
     * Lazily stores a 32-character dashless random UUID in blockId, so later calls and parcelled
     * copies return the same id.
     */
    fun getId(): String {
        if (blockId == null) {
            blockId = UUID.randomUUID().toString().replace("-", "")
        }
        return blockId!!
    }

    /**
     * Always positive: blockWidth if set, else the rounded Properties width, else 640; e.g. a
     * Properties width of 0.4 rounds to 0, giving 640.
     */
    fun getWidth(): Int {
        var width = blockWidth
        if (width <= 0) {
            width = properties?.let {
                it.getWidth().roundToInt()
            } ?: 640
        }
        return if (width > 0) width else 640
    }

    /**
     * Unlike getWidth, this returns 0 when neither size source is available.
     */
    fun getHeight(): Int {
        return when {
            blockHeight > 0 -> blockHeight
            properties != null -> properties.getHeight().roundToInt()
            else -> 0
        }
    }

    fun getAbsoluteFileUrl(): String? {
        fileUrl?.let {
            return if (!it.startsWith("file://")) {
                val lowerPath = it.toLowerCase()
                if (!lowerPath.startsWith("http")) {
                    getPrefixUrl() + it
                } else {
                    it
                }
            } else {
                it
            }
        }
        return null
    }

    fun getPrefixUrl(): String {
        return if (lemonHost == 0) ServerHolder.getApiHost() else ServerHolder.getUrls().getLemonHostUrl()
    }

    @Transient var displayWidth: Int = 0
        private set
    @Transient var displayHeight: Int = 0
        private set
    @Transient var displayImageUrl: String = ""
        private set

    var order: Int = 0
    var preloaded: Boolean = false

    /**
     * Reuses the cached URL for a repeated width. Otherwise the height keeps the aspect ratio: a
     * 600x1200 block at width 1080 gives 1200*1080/600 = 2160. An http URL with no image parameter
     * then gets ?imageView2/1/w/1080/h/2160/q/50/format/webp, with & in place of ? when a query
     * already exists.
     */
    fun getDisplayUrl(displayWidth: Int): String {
        if (this.displayHeight > 0 && this.displayWidth == displayWidth && displayImageUrl.isNotEmpty()) {
            return displayImageUrl
        }
        this.displayWidth = displayWidth
        this.displayHeight = (getHeight().toFloat().times(displayWidth) / getWidth()).toInt()
        // The display size is already updated here; an empty result fails the cache check, so the
        // next call rebuilds.
        val absoluteFileUrl = getAbsoluteFileUrl() ?: return ""
        var imageUrl: String = absoluteFileUrl
        if (absoluteFileUrl.startsWith("http")) {
            if (!imageUrl.contains("?image") && !imageUrl.contains("&image")) {
                val sb = StringBuilder(absoluteFileUrl)
                if (absoluteFileUrl.contains("?")) {
                    sb.append("&")
                } else {
                    sb.append("?")
                }
                sb.append("imageView2/1")
                if (this.displayWidth > 0) {
                    var reqWidth = this.displayWidth
                    // With debug on and a positive scale, only the requested size is multiplied;
                    // e.g. scale 2 turns w 1080 into 2160, while the cached size stays 1080.
                    if (ResourceLoader.isDebugEnabled && ResourceLoader.scale > 0f) {
                        reqWidth = (reqWidth * ResourceLoader.scale).toInt()
                    }
                    sb.append("/w/$reqWidth")
                }
                if (this.displayHeight > 0) {
                    var reqHeight = this.displayHeight
                    if (ResourceLoader.isDebugEnabled && ResourceLoader.scale > 0f) {
                        reqHeight = (reqHeight * ResourceLoader.scale).toInt()
                    }
                    sb.append("/h/$reqHeight")
                }
                sb.append("/q/$QUELITY/format/$FORMAT")
                imageUrl = sb.toString()
            }
        }
        displayImageUrl = imageUrl
        return displayImageUrl
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order must match CREATOR; the display fields, order and preloaded are not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.fileUrl)
        dest.writeInt(this.blockWidth)
        dest.writeInt(this.blockHeight)
        dest.writeParcelable(this.properties, flags)
        dest.writeString(this.blockId)
        dest.writeInt(this.lemonHost)
    }
}
