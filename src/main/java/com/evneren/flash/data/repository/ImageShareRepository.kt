/*
 * Turns an ImageData into a shareable bitmap. buildImage sizes the request from optional limits
 * and free heap, loads that thumbnail through Glide, then either stamps the user's nickname and a
 * watermark icon on it or appends a poster strip drawn from a JSON template. buildSharePath runs
 * this on the IO scheduler and saves the result through ImageFileUtils, while SaveBitmapMapper
 * writes a bitmap as a JPEG to the external cache.
 */
package com.evneren.flash.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import cn.almenex.common.utils.Logger
import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.config.AppSettings
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.utils.ImageFileUtils
import com.evneren.flash.utils.TemplateRenderer
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import kotlin.math.roundToInt
import kotlin.math.sqrt

class ImageShareRepository(
    private val context: Context,
    private val appPreference: AppSettings,
    private val fileConfig: AppDirectories
) {
    fun buildSharePath(user: UserProfile, data: ImageData, isQrCode: Boolean): Observable<String> {
        // Passes -1 for both limits, so only the memory check can shrink the image; a null file
        // from saveBitmap becomes an empty path.
        return buildImage(data, -1, -1, user, isQrCode)
            .map {
                ImageFileUtils.saveBitmap(context, it, "Camera")?.absolutePath
                    .orEmpty()
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Has no scheduler of its own, and loadBitmap blocks, so callers subscribe off the main
     * thread, as buildSharePath does.
     */
    fun buildImage(data: ImageData, widthLimit: Int, heightLimit: Int, user: UserProfile?, isQrCode: Boolean): Observable<Bitmap> {
        return Observable.just(data)
            .map {
                //出图尺寸超过可用内存线3/4的时候，按内存压缩
                val url = it.url
                var croppedWidth = it.maxWidth
                var croppedHeight = it.maxHeight
                val ratio = croppedWidth.toFloat() / croppedHeight
                if (widthLimit > 0) {
                    if (croppedWidth > widthLimit) {
                        croppedWidth = widthLimit
                        // Keeps the aspect ratio: a 1080x1920 image with widthLimit 540 has a
                        // ratio of 0.5625 and becomes 540x960.
                        croppedHeight = (widthLimit / ratio).toInt()
                    }
                }
                if (heightLimit > 0) {
                    if (croppedHeight > heightLimit) {
                        // Only the height is cut here, so the aspect ratio is not kept.
                        croppedHeight = heightLimit
                    }
                }
                val bottomHeight = 96f * croppedWidth / 375f
                val imageSize = (croppedHeight + bottomHeight) * croppedWidth
                // Estimates 4 bytes per pixel over the image plus the poster strip: at width 750
                // and height 1000 the strip is 192, giving 1192 * 750 * 4 = 3,576,000 bytes.
                var consume = 4 * imageSize
                //可用内存
                val maxMemory = Runtime.getRuntime().maxMemory()
                // An unlimited heap is marked -1 so the resize check below is skipped.
                var availableMemory: Long = if (maxMemory == Long.MAX_VALUE) {
                    -1L
                } else {
                    val allocatedMemory = Runtime.getRuntime().let { it.totalMemory() - it.freeMemory() }
                    maxMemory - allocatedMemory
                }
                val lowStat = availableMemory * (3 / 4f)
                val targetSize = lowStat
                // Resizes only when the 3/4 budget is positive and below twice the estimate. Both
                // sides are multiplied by sqrt(targetSize / (2 * consume)), so the area shrinks.
                if (targetSize > 0 && targetSize < 2 * consume) {
                    // With a 3,000,000 byte budget against that 3,576,000 estimate, r =
                    // sqrt(3,000,000 / 7,152,000) ≈ 0.648, and 750x1000 becomes 486x648.
                    val r = sqrt(targetSize / (2 * consume))
                    croppedWidth = (croppedWidth * r).roundToInt()
                    croppedHeight = (croppedHeight * r).roundToInt()
                }
                val request = with(ResourceLoader) { url.thumbnailUrl(croppedWidth, croppedHeight) }
                return@map loadBitmap(request)
            }
            .map {
                // isQrCode selects the watermark drawn onto the loaded bitmap; otherwise a poster
                // is built on a new, taller bitmap.
                if (isQrCode) return@map addWaterMark(it, user)
                buildPoster(it, user)
            }
    }

    private fun loadBitmap(url: String): Bitmap {
        // submit().get() blocks until Glide finishes and throws if the load fails, which ends the
        // stream with an error.
        val source = Glide.with(context).asBitmap().load(url).submit().get()
        return source
    }

    private fun addWaterMark(bitmap: Bitmap, user: UserProfile?): Bitmap {
        Logger.d("ImageDownloadRepo", "addWaterMaskForOriginImage")
        val canvas = Canvas(bitmap)
        val markText = "@${user?.nickname ?: ""}"
        val imageInputStream = context.assets.open("img_image_water_mask.png")
        val markBitmap = imageInputStream.use { BitmapFactory.decodeStream(it) }
        // Sizes scale with the width against a 375 unit design: at width 750 the icon is 104 wide,
        // the text is 28, the spacing is 8 and the bottom margin is 42.
        val markIconWidth = bitmap.width * 52f / 375f
        val markIconHeight = markIconWidth * markBitmap.height / markBitmap.width
        val markTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = bitmap.width * 14f / 375f
        }
        val rect = Rect()
        markTextPaint.getTextBounds(markText, 0, markText.length, rect)
        val markSpacing = bitmap.width * 4f / 375f
        val markContentWidth = markIconWidth + rect.width() + markSpacing
        val markContentLeft = (bitmap.width.toFloat() - markContentWidth) / 2F
        val markContentTop = bitmap.height.toFloat() - bitmap.width * 21f / 375f - rect.height()
        val fontMetric = markTextPaint.fontMetrics
        // ascent is negative, so -ascent is the top-to-baseline distance; subtracting half of the
        // text height minus the icon height lines up the text's middle with the icon's.
        val textBaseLine = -fontMetric.ascent - (rect.height() - markIconHeight) / 2F
        canvas.drawBitmap(markBitmap, null, RectF(markContentLeft, markContentTop, markContentLeft + markIconWidth,
            markContentTop + markIconHeight), null)
        canvas.drawText(markText, markContentLeft + markSpacing + markIconWidth,
            markContentTop + textBaseLine,
            markTextPaint)
        return bitmap
    }

    //生成一个海报
    private fun buildPoster(bitmap: Bitmap, user: UserProfile?): Bitmap {
        val posterTemplate = JSONObject()
        val extraResource = mutableMapOf<String, String>()

        // Uses the stored download QR code, then ShareConfig's default; if neither is usable, the
        // bundled drawable URI from QrCodeConstants goes into the template.
        var qrCode = appPreference.downloadQrCode ?: ShareConfig.getInstance().defaultQrCode
        if (!qrCode.isNullOrBlank()) {
            val qrCodeContent = posterTemplate.optString("qrcode") ?: ""
            extraResource[qrCode] = qrCodeContent
            posterTemplate.put("qrcode", qrCode)
        } else {
            posterTemplate.putOpt("qrcode", QrCodeConstants.getQrCodeUri())
        }

        posterTemplate.putOpt("slogan", "下载触映，获取更多精美图片")
        posterTemplate.put("userName", "@ ${user?.nickname ?: ""}")
        posterTemplate.put("lemonId", "触映ID: ".plus(user?.showId ?: ""))

        val renderer = TemplateRenderer(context, posterTemplate, extraResource)
        // Draws the asset layout image_share_poster.json with the values set above.
        renderer.loadFromAssets("image_share_poster.json")

        // The strip is 96/375 of the width, the same bottomHeight used in the memory estimate.
        val scale = bitmap.width * 96f / 375f
        val outBitmap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height + scale.toInt(),
            Bitmap.Config.RGB_565)
        // -0x1 is opaque white, the strip's background.
        outBitmap.eraseColor(-0x1)
        val canvas = Canvas(outBitmap)
        canvas.save()
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        canvas.restore()

        val imageWidth: Float = bitmap.width.toFloat()
        val renderWidth: Float = renderer.getWidth().toFloat()
        // Scales the template's width to the photo's: a renderer 375 wide on a 750 wide photo
        // gives 2.0, applied to both axes.
        val scaleX = imageWidth / renderWidth

        canvas.apply {
            // Moves the origin to the photo's bottom edge so the template draws in the added
            // strip.
            translate(0f, bitmap.height.toFloat())
            scale(scaleX, scaleX)
            renderer.draw(this)
        }
        return outBitmap
    }

    class SaveBitmapMapper(private val owner: ImageShareRepository) : Function<Bitmap, File> {
        override fun apply(t: Bitmap): File {
            // Named by the current time in milliseconds and written at JPEG quality 80.
            val output = File(owner.context.externalCacheDir, "img-${System.currentTimeMillis()}.jpg")
            output.outputStream().use { t.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            return output
        }
    }

    companion object
}
