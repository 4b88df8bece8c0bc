package com.evneren.flash.model.feed

import android.net.Uri
import android.util.Log
import com.fenvezo.player.util.ResourceLoader
import kotlin.math.max
import kotlin.math.min

const val FEED_KEY_ID = "obj_id"

const val FEED_KEY_TYPE = "type"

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
    // Width inside the side padding: itemWidth 360 with padding 10 gives 340.
    val width = itemWidth - padding * 2
    // Keeps the requested crop no wider than the source image.
    val cropWidth = min(width, this.width)
    val sAspectRatio = aspectRatios[type] ?: default
    // Unknown types fall back to default; a 0.636 ratio gives 340 / 0.636 = 534.
    var height = (width.toFloat() / sAspectRatio).toInt()
    // Numeric check, so movie (2) and comic (4) are skipped, while every type from 7 up, including
    // 51 and 999, is adjusted.
    if (type >= FEED_TYPE_IMAGE) {
        //普通图片和视频最小按照短漫的比例
        val imageHeight = min(height, (this.height.toFloat() / this.width * width.toFloat()).toInt())
        // Floored at the comic ratio: 340 / 1.448 = 234.
        height = max(imageHeight, (width.toFloat() / (aspectRatios[FEED_TYPE_COMIC] ?: 1f)).toInt())
    }
    // Same ratio at the crop width: source width 200 gives 534 / 340 * 200 = 314.
    val cropHeight = (height / width.toFloat() * cropWidth.toFloat()).toInt()
    // Recomputed from the crop, so truncation shows: 340 * 314 / 200 = 533.
    val itemHeight = (width.toFloat() * cropHeight.toFloat() / cropWidth.toFloat()).toInt()

    if (cropHeight.toFloat() / cropWidth.toFloat() - itemHeight / width.toFloat() > 0.01)
        Log.e(
            "getCroppedImageUrl",
            "$id-------:itemWidth:${itemWidth},width=${width}, cropWidth:${cropWidth}, " +
                    "itemHeight=${itemHeight}, cropHeight=${cropHeight}"
        )

    // Reuses the stored URL while the display size is unchanged.
    if (displayWidth == width && displayHeight == itemHeight && !displayUrl.isNullOrBlank()) {
        return displayUrl ?: ""
    }
    displayHeight = itemHeight
    displayWidth = width
    displayUrl = ResourceLoader.toOriginalUrl(image).addImageParam(cropWidth, cropHeight, quality = 50)
    return displayUrl ?: ""
}

/**
 * 是否是gif图片
 */
fun FeedData.isGif(): Boolean {
    return image?.endsWith(".gif") ?: false
}

fun FeedData.getShareImageUrl(width: Int = 400, height: Int = 400, format: String = "jpg"): String {
    return (image ?: "").addImageParam(width, height, quality = 60, format = format)
}

/**
 * 给图片地址添加裁剪、格式和质量参数
 */
private fun String.addImageParam(
    width: Int,
    height: Int,
    quality: Int = 80,
    format: String = "webp",
    extra: String? = null,
    keepGif: Boolean = false
): String {
    if (isEmpty()) return this
    val uri = Uri.parse(this)
    // Empty strings and schemeless values such as file paths return unchanged.
    if (uri.scheme.isNullOrEmpty()) return this
    var result = this
    val path = uri.path
    if (path != null) {
        val isGif = path.endsWith(".gif")
        if (keepGif && uri.path != null && isGif) return this
        var w = width
        var h = height
        //满足条件时缩小请求的尺寸
        if (ResourceLoader.getLoadQuality() < 0.5f && ResourceLoader.isReduceSizeEnabled()) {
            // For example, 340x534 becomes 272x427.
            w = (w * 0.8f).toInt()
            h = (h * 0.8f).toInt()
        }
        // Frame-grab URLs get only a width and skip the imageMogr2 step.
        if (contains("vframe/")) {
            val sb = StringBuilder(replace("offset/0", "offset/1"))
            if (w > 0) {
                sb.append("/w/$w")
            }
            return sb.toString()
        }
        // Appended once, after ? or &; GIF paths switch to jpg.
        if (startsWith("http") && !contains("?imageView") && !contains("&imageView")) {
            val sb = StringBuilder(this)
            if (contains("?")) {
                sb.append("&")
            } else {
                sb.append("?")
            }
            result = sb.append(
                "imageMogr2/auto-orient/thumbnail/!${w}x${h}r/gravity/North/crop/${w}x${h}" +
                        "/format/${if (isGif) "jpg" else format}/quality/$quality"
            ).toString()
        }
    }
    return result
}
