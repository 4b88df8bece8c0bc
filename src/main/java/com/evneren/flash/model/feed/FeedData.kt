/*
 * Models one feed item that Gson fills from server JSON, where several key names can map to one
 * field, and that Android passes between components as a Parcelable. Client-side display and state
 * fields are marked with @Expose(false), and some are also @Transient. Derived properties read the
 * numeric type codes declared as FEED_TYPE_* below the class. getCroppedImageUrl works out an
 * item's display width and height, caches them in the display fields and builds the image URL
 * through addImageParam. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.evneren.flash.model.feed

import android.os.Parcel
import android.os.Parcelable
import com.fenvezo.player.data.base.MovieStyleDetail
import com.cyvario.data_sdk.model.UserProfile
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import android.net.Uri
import android.util.Log
import com.fenvezo.player.util.ResourceLoader
import kotlin.math.max
import kotlin.math.min

/**
 * The parcel carries all constructor fields and a subset of the body fields. tagBgRes,
 * tagTextColors, detail, isEmojiDub, readProgress, tagShowInfo and isJudged are not written, so
 * after a parcel round trip they hold their defaults.
 */
open class FeedData(
    @SerializedName(value = "obj_id", alternate = ["single_id", "comic_id", "post_id", "content_id"])
    var id: String,
    @SerializedName("title")
    var title: String? = "",
    @SerializedName("content", alternate = ["intro"])
    var content: String? = "",
    @SerializedName("like_num")
    var likedCount: Int = 0,
    @SerializedName("has_like")
    var hasLike: Int = 0,
    @SerializedName("title_image")
    var image: String? = "",
    @SerializedName("width")
    var width: Int = 0,
    @SerializedName("height")
    var height: Int = 0,
    @SerializedName("type", alternate = ["obj_type"])
    var type: Int = 0,
    @SerializedName("tags")
    var tags: String? = null,
    @SerializedName("author_id")
    var authorId: String? = null,
    @SerializedName("share_url")
    var shareUrl: String? = null,
    @SerializedName("share_token")
    var shareToken: String? = null,
    @SerializedName("lemon_num")
    var lemonCount: Int = 0,
    @SerializedName("user_info")
    var userInfo: UserProfile? = null,
    @SerializedName("data_json")
    var dataJson: String? = null,
    @SerializedName("motion_json")
    var motionJson: String? = null,
    @SerializedName("material_json")
    var materialJson: String? = null,
    @SerializedName("style_info")
    var styleInfo: MovieStyleDetail? = null,
    @SerializedName("video_url")
    var videoUrl: String? = null,

    @SerializedName("has_share")
    var hasShare: Int = 0,
    @SerializedName("has_give_lemon")
    var hasGiveLemon: Int = 0,
    @SerializedName("is_delete")
    var isDeleted: Int = 0,//是否已被删除
    @SerializedName("rec_package_id")
    var recPackageId: String? = "null",
    @SerializedName("jump_url")
    var jumpUrl: String? = null,
    @SerializedName("jump_type")
    var jumpType: Int = 0,
    @SerializedName("is_block_content")
    var isBlockContent: Int = 0,
    @SerializedName("block_content_id")
    var blockContentId: String? = null,

    @SerializedName("audit_status")
    var auditStatus: Int = 0,
    //是否是多图
    @SerializedName("is_multi_image_icon")
    var isMultiImageIcon: Int = 0,
    //多图数量
    @SerializedName("image_num")
    var imageCount: Int = 0
):Parcelable {
    /**
     * 通过id和type来判断数据是否相同
     */
    override fun equals(other: Any?): Boolean {
        // Equality depends only on id and type, so two copies of the same item with different like
        // counts or display state are equal. This keeps list lookups working after the counts
        // change.
        if (this === other) return true
        // Comparing runtime classes means a subclass instance never equals a plain FeedData
        // instance, even when it has the same id and type.
        if (javaClass != other?.javaClass) return false
        other as FeedData
        if (id != other.id) return false
        return type == other.type
    }

    // Built from the same two fields as equals, so equal items hash alike. Changing id or type on
    // an item stored in a hash set breaks lookups for it.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type
        return result
    }

    //判断是否被点赞
    var liked:Boolean
        get() = hasLike == 1
        set(value) {
            // Only 1 reads back as liked; any other server value, such as 2, reads as false, and
            // the setter normalises it to 1 or 0.
            hasLike = if (value) 1 else 0
        }

    // The checks run in order, so blocked content wins. isBlockContent 1 with type 15 (live) gives
    // 3, not 1.
    val typeTag : Int
        get() = when {
            isBlockContent == 1 -> 3
            type == 15 -> 1
            else -> 2
        }

    // True only for types 11 and 12 that have no sourceObjId. A reshared item with a source id
    // counts as not original.
    val isOriginal:Boolean
        get() = ((type == 11 || type == 12) && (sourceObjId.isNullOrEmpty()))

    //点赞动画类型
    @Expose(serialize = false, deserialize = false)
    var likeAnimate: Int = 0

    // 显示的 宽、高、url
    @Expose(serialize = false, deserialize = false)
    var displayWidth: Int = 0

    // Holds the itemHeight from the last getCroppedImageUrl call, not the cropHeight sent to the
    // image server.
    @Expose(serialize = false, deserialize = false)
    var displayHeight: Int = 0

    // getCroppedImageUrl returns this value without rebuilding it when displayWidth and
    // displayHeight match the newly computed sizes.
    @Expose(serialize = false, deserialize = false)
    var displayUrl: String? = ""

    //是否允许复制
    @Expose(serialize = false, deserialize = false)
    var allowCopy = false

    //转发原帖的类型
    @Expose(serialize = false, deserialize = false)
    var sourceObjType = 0
    //转发原帖的id
    @Expose(serialize = false, deserialize = false)
    var sourceObjId: String? = null
    //该数据是否被展示过
    @Expose(serialize = false, deserialize = false)
    var isShown: Boolean = false

    @Expose(serialize = false, deserialize = false)
    var isAutoScroll = false

    //是否允许下载
    @Expose(serialize = false, deserialize = false)
    var isAllowDownload = false
    //下载前是否需要先分享
    @Expose(serialize = false, deserialize = false)
    var isNeedShareBeforeDownload = false

    //标签样式
    @Expose(serialize = false, deserialize = false)
    @Transient
    var tagBgRes: IntArray? = null
    @Expose(serialize = false, deserialize = false)
    @Transient
    var tagTextColors: IntArray? = null

    //荐行为id
    var recActId: String? = null

    // Untyped and never parcelled, so it does not survive being passed through a Parcel.
    @Expose(serialize = false, deserialize = false)
    var detail: Any? = null

    //发音标识
    @Expose(serialize = false, deserialize = false)
    @Transient
    var isEmojiDub: Int = 0

    //阅读进度
    @Expose(serialize = false, deserialize = false)
    @Transient
    var readProgress: Int = 0

    // Covers FEED_TYPE_LEMON_VIDEO, FEED_TYPE_VIDEO, FEED_TYPE_EXT_VIDEO and
    // FEED_TYPE_CHUMAN_VIDEO.
    val isVideo: Boolean
        get() = type == 12 || type == 8 || type == 10 ||  type == 51

    //标签展示信息
    @Expose(serialize = false, deserialize = false)
    var tagShowInfo: TagShowInfo? = null

    // Video is checked first, so a video with imageCount 3 still gives 1. Otherwise more than one
    // image gives 2, exactly one gives 3, and zero or a negative count gives 0.
    val typeFlag: Int
        get() = if (isVideo) {
            1
        } else if (imageCount > 1) {
            2
        } else if (imageCount == 1) {
            3
        } else {
            0
        }
    // -2 is the not-yet-checked sentinel. Being transient and not parcelled, it resets to -2 on
    // every new instance.
    @Transient
    @Expose(serialize = false, deserialize = false)
    var isJudged = -2 //-2表示尚未判断

    // The first 31 reads fill the primary constructor positionally, in the same order as the first
    // 31 writes. The body block then reads the remaining fields. The !! on id holds because
    // writeToParcel always writes the non-null id first.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readParcelable(UserProfile::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(MovieStyleDetail::class.java.classLoader),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
        likeAnimate = parcel.readInt()
        displayWidth = parcel.readInt()
        displayHeight = parcel.readInt()
        displayUrl = parcel.readString()
        // Booleans travel as single bytes; any non-zero byte reads as true.
        allowCopy = parcel.readByte() != 0.toByte()
        sourceObjType = parcel.readInt()
        sourceObjId = parcel.readString()
        isShown = parcel.readByte() != 0.toByte()
        isAutoScroll = parcel.readByte() != 0.toByte()
        isAllowDownload = parcel.readByte() != 0.toByte()
        isNeedShareBeforeDownload = parcel.readByte() != 0.toByte()
        recActId = parcel.readString()
    }

    // Adding a parcelled field means inserting its write here and its read in the parcel
    // constructor at the same position. Otherwise every later field is read from the wrong slot.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeInt(likedCount)
        parcel.writeInt(hasLike)
        parcel.writeString(image)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(type)
        parcel.writeString(tags)
        parcel.writeString(authorId)
        parcel.writeString(shareUrl)
        parcel.writeString(shareToken)
        parcel.writeInt(lemonCount)
        parcel.writeParcelable(userInfo, flags)
        parcel.writeString(dataJson)
        parcel.writeString(motionJson)
        parcel.writeString(materialJson)
        parcel.writeParcelable(styleInfo, flags)
        parcel.writeString(videoUrl)
        parcel.writeInt(hasShare)
        parcel.writeInt(hasGiveLemon)
        parcel.writeInt(isDeleted)
        parcel.writeString(recPackageId)
        parcel.writeString(jumpUrl)
        parcel.writeInt(jumpType)
        parcel.writeInt(isBlockContent)
        parcel.writeString(blockContentId)
        parcel.writeInt(auditStatus)
        parcel.writeInt(isMultiImageIcon)
        parcel.writeInt(imageCount)
        parcel.writeInt(likeAnimate)
        parcel.writeInt(displayWidth)
        parcel.writeInt(displayHeight)
        parcel.writeString(displayUrl)
        parcel.writeByte(if (allowCopy) 1 else 0)
        parcel.writeInt(sourceObjType)
        parcel.writeString(sourceObjId)
        parcel.writeByte(if (isShown) 1 else 0)
        parcel.writeByte(if (isAutoScroll) 1 else 0)
        parcel.writeByte(if (isAllowDownload) 1 else 0)
        parcel.writeByte(if (isNeedShareBeforeDownload) 1 else 0)
        parcel.writeString(recActId)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes the static CREATOR field that Android's Parcelable
    // lookup expects.
    companion object CREATOR : Parcelable.Creator<FeedData> {
        override fun createFromParcel(parcel: Parcel): FeedData {
            return FeedData(parcel)
        }

        override fun newArray(size: Int): Array<FeedData?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * The JSON key names for the id and type fields, matching their primary SerializedName values.
 */
const val FEED_KEY_ID = "obj_id"

const val FEED_KEY_TYPE = "type"

/**
 * Values compared against FeedData.type; 11 and 12 are also hard-coded in isOriginal and isVideo.
 */
const val FEED_TYPE_MOVIE = 2
const val FEED_TYPE_COMIC = 4 //漫画

const val FEED_TYPE_VIDEO = 8 //视频

const val FEED_TYPE_EXT_VIDEO = 10 //外部 2种
const val FEED_TYPE_EXT_IMAGE = 9

const val FEED_TYPE_LEMON_IMAGE = 11 //柠檬互动
const val FEED_TYPE_LEMON_VIDEO = 12
const val FEED_TYPE_LEMON_COMIC = 13

const val FEED_TYPE_IMAGE = 7 //图片

const val FEED_TYPE_AD = 999 //广告 Advertisement

const val FEED_TYPE_CHUMAN_VIDEO = 51 //CHUMAN视频

const val FEED_TYPE_LEMON_MOVIE = 14 //漫剧

const val FEED_TYPE_LIVE = 15 //直播

const val FEED_TYPE_H5 = 16 //H5

/**
 * Width-to-height ratios keyed by type. Height is width divided by the ratio, so a 330 px item at
 * 0.636363636 is 518 px tall.
 */
val ITEM_ASPECT_RATIO = mapOf(
    FEED_TYPE_MOVIE to 0.636363636f,
    FEED_TYPE_LEMON_MOVIE to 0.636363636f,
    FEED_TYPE_COMIC to 1.448275862f,
    FEED_TYPE_LEMON_COMIC to 1.448275862f,
    FEED_TYPE_VIDEO to 0.636363636f,
    FEED_TYPE_EXT_VIDEO to 0.636363636f,
    FEED_TYPE_LEMON_VIDEO to 0.636363636f,
    FEED_TYPE_CHUMAN_VIDEO to 0.636363636f,
    FEED_TYPE_EXT_IMAGE to 0.636363636f,
    FEED_TYPE_LEMON_IMAGE to 0.636363636f,
    FEED_TYPE_IMAGE to 0.636363636f,
)

/**
 * 对数据的缓存，用于显示图片高度
 *
 * @return 方便使用，返回地址
 */
fun FeedData.getCroppedImageUrl(
    itemWidth: Int,
    padding: Int,
    aspectRatios: Map<Int, Float> = ITEM_ASPECT_RATIO,
    default: Float = 1f
): String {
    // Example: itemWidth 360 and padding 15 give width 330. A 200x100 source image gives cropWidth
    // 200, since the crop never exceeds the source width.
    val width = itemWidth - padding * 2
    val cropWidth = min(width, this.width)
    // Types missing from the map, such as 15 or 999, use the default ratio of 1, giving a square.
    val sAspectRatio = aspectRatios[type] ?: default
    var height = (width.toFloat() / sAspectRatio).toInt()
    // This applies to every code from 7 up, including comics (13) and lemon movies (14). Height is
    // capped at the image's own proportional height but never drops below the comic ratio. In the
    // example, min(518, 165) = 165 is raised to 330 / 1.448 → 227.
    if (type >= FEED_TYPE_IMAGE) {
        //普通图片和视频最小按照短漫的比例
        val imageHeight = min(height, (this.height.toFloat() / this.width * width.toFloat()).toInt())
        height = max(imageHeight, (width.toFloat() / (aspectRatios[FEED_TYPE_COMIC] ?: 1f)).toInt())
    }
    // Scales the display height into the source crop: 227 / 330 × 200 → 137. A source width of 0
    // gives cropWidth 0, and both heights then come out 0.
    val cropHeight = (height / width.toFloat() * cropWidth.toFloat()).toInt()
    // Maps the crop back to display pixels: 330 × 137 / 200 → 226. Integer truncation makes this
    // slightly smaller than the 227 computed before.
    val itemHeight = (width.toFloat() * cropHeight.toFloat() / cropWidth.toFloat()).toInt()

    // Logs only when truncation makes the crop's aspect ratio exceed the display ratio by more
    // than 0.01. The result is unchanged either way.
    if (cropHeight.toFloat() / cropWidth.toFloat() - itemHeight / width.toFloat() > 0.01)
        Log.e(
            "getCroppedImageUrl",
            "$id-------:itemWidth:${itemWidth},width=${width}, cropWidth:${cropWidth}, " +
                    "itemHeight=${itemHeight}, cropHeight=${cropHeight}"
        )

    // Cache hit only when both sizes match the last call and a non-blank URL is stored. The first
    // call, or a new itemWidth, always rebuilds it.
    if (displayWidth == width && displayHeight == itemHeight && !displayUrl.isNullOrBlank()) {
        return displayUrl ?: ""
    }
    displayHeight = itemHeight
    displayWidth = width
    // The crop size, not the display size, is sent as the image parameters, at quality 50 with the
    // default webp format.
    displayUrl = with(ResourceLoader) { image.toOriginalUrl() }.addImageParam(cropWidth, cropHeight, quality = 50)
    return displayUrl ?: ""
}

/**
 * 是否是gif图片
 */
fun FeedData.isGif(): Boolean {
    // A case-sensitive suffix check on the whole string; a null image gives false.
    return image?.endsWith(".gif") ?: false
}

fun FeedData.getShareImageUrl(width: Int = 400, height: Int = 400, format: String = "jpg"): String {
    // A null image becomes an empty string, which addImageParam returns unchanged.
    return (image ?: "").addImageParam(width, height, quality = 60, format = format)
}

/**
 * 给图片地址添加裁剪、格式和质量参数
 */
fun String.addImageParam(
    width: Int,
    height: Int,
    quality: Int = 80,
    format: String = "webp",
    extra: String? = null,
    keepGif: Boolean = false
): String {
    // Empty strings, and strings without a scheme (relative paths) on the next check, come back
    // unchanged.
    if (isEmpty()) return this
    val uri = Uri.parse(this)
    if (uri.scheme.isNullOrEmpty()) return this
    var result = this
    val path = uri.path
    if (path != null) {
        val isGif = path.endsWith(".gif")
        // With keepGif set, a .gif path comes back untouched; otherwise a GIF is converted to jpg
        // further down.
        if (keepGif && uri.path != null && isGif) return this
        var w = width
        var h = height
        //满足条件时缩小请求的尺寸
        if (ResourceLoader.scale < 0.5f && ResourceLoader.isDebugEnabled) {
            w = (w * 0.8f).toInt()
            h = (h * 0.8f).toInt()
        }
        // Video-frame URLs take a separate path. offset/0 becomes offset/1, and only the width is
        // appended; height, quality and format are ignored.
        if (contains("vframe/")) {
            val sb = StringBuilder(replace("offset/0", "offset/1"))
            if (w > 0) {
                sb.append("/w/$w")
            }
            return sb.toString()
        }
        // Only http or https URLs without an existing imageView parameter get processing
        // parameters. The parameters are joined with & if a query already exists, otherwise with
        // ?.
        if (startsWith("http") && !contains("?imageView") && !contains("&imageView")) {
            val sb = StringBuilder(this)
            if (contains("?")) {
                sb.append("&")
            } else {
                sb.append("?")
            }
            // Thumbnails to cover w×h, keeps the top edge (gravity North) and crops to exactly
            // w×h.
            result = sb.append(
                "imageMogr2/auto-orient/thumbnail/!${w}x${h}r/gravity/North/crop/${w}x${h}" +
                        "/format/${if (isGif) "jpg" else format}/quality/$quality"
            ).toString()
        }
    }
    // Reached unchanged when the path is null, the scheme is not http, or an imageView parameter
    // is already present.
    return result
}
