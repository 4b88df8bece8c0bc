/*
 * A Glide bitmap transformation that clips an image to a rounded rectangle, or to an oval when all
 * four radii are -1, with an optional solid border. transform first copies the input into an
 * ARGB_8888 or RGBA_F16 bitmap when needed. It then fills the shape with the border colour and
 * draws the image through a shader into the same shape, shrunk around the centre by the border
 * width. updateDiskCacheKey, equals and hashCode cover the same eight constructor values, which
 * Glide uses to keep cached results for different settings apart.
 */
package cn.almenex.common.utils.glide

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.util.Util
import java.nio.ByteBuffer
import java.security.MessageDigest

class CustomRoundedCorners private constructor(
    private val topLeft: Int,
    private val topRight: Int,
    private val bottomRight: Int,
    private val bottomLeft: Int,
    private val borderWidth: Float,
    private val color: Int, //边框颜色
    private val width: Int,
    private val height: Int
) : BitmapTransformation() {

    /**
     * All four corners share one radius; width and height of -1 keep the source size.
     */
    constructor(
        radius: Int,
        borderWidth: Float = 0f,
        color: Int = 0xFFFFFFFF.toInt(),
        width: Int = -1,
        height: Int = -1
    ) : this(radius, radius, radius, radius, borderWidth, color, width, height)

    /**
     * Rounds only the top corners and draws no border.
     */
    constructor(
        topLeft: Int,
        topRight: Int
    ) : this(topLeft, topRight, 0, 0, 0f, 0xFFFFFFFF.toInt(), -1, -1)


    /**
     * Fills the whole shape before the image is drawn, so only the part that the shrunk image
     * leaves uncovered shows as border.
     */
    private val colorPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = color }

    /**
     * Key bytes are the helper id followed by 32 bytes: four 4-byte ints, one per corner radius,
     * then the border width, color, width and height, 4 bytes each.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(TransformHelper.idBytes())
        val buffer = ByteBuffer.allocate(32).putInt(topLeft).putInt(topRight)
            .putInt(bottomRight).putInt(bottomLeft)
            .putFloat(borderWidth).putInt(color).putInt(width).putInt(height)
        messageDigest.update(buffer.array())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomRoundedCorners) return false
        if (javaClass != other.javaClass) return false
        if (topLeft != other.topLeft) return false
        if (topRight != other.topRight) return false
        if (bottomRight != other.bottomRight) return false
        if (bottomLeft != other.bottomLeft) return false
        if (borderWidth != other.borderWidth) return false
        if (color != other.color) return false
        if (width != other.width) return false
        if (height != other.height) return false
        return true
    }

    override fun hashCode(): Int {
        var result = topLeft
        result = 31 * result + topRight
        result = 31 * result + bottomRight
        result = 31 * result + bottomLeft
        result = 31 * result + borderWidth.hashCode()
        result = 31 * result + color
        result = 31 * result + width
        result = 31 * result + height
        return Util.hashCode(TransformHelper.key().hashCode(), result)
    }


    override fun transform(
        pool: BitmapPool,
        inBitmap: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val safeConfig = getSafeConfig(inBitmap)
        val maybeAlphaSafeConfig = getSafeConfig(inBitmap)
        // An input whose config differs from the chosen one is first redrawn into a pooled bitmap
        // of that config; that copy goes back to the pool at the end.
        val maybeAlphaSafeBitmap = if (maybeAlphaSafeConfig == inBitmap.config) {
            inBitmap
        } else {
            pool.get(inBitmap.width, inBitmap.height, maybeAlphaSafeConfig)
        }
        if (maybeAlphaSafeBitmap != inBitmap) {
            Canvas(maybeAlphaSafeBitmap).drawBitmap(inBitmap, 0.0f, 0.0f, null)
        }
        // A width or height of 0 or less means the source size, and outWidth and outHeight play no
        // part. Because the shader clamps and is not scaled, a larger target repeats the edge
        // pixels: width 200 on a 100-wide image repeats its last column across the right half.
        val targetWidth = if (width <= 0) maybeAlphaSafeBitmap.width else width
        val targetHeight = if (height <= 0) maybeAlphaSafeBitmap.height else height
        val toTransform = pool[targetWidth, targetHeight, safeConfig]
        toTransform.setHasAlpha(true)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(maybeAlphaSafeBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rectF = RectF(0.0f, 0.0f, toTransform.width.toFloat(), toTransform.height.toFloat())
        // Drawing runs while holding the lock from TransformHelper.drawLock(), and the finally
        // block releases it even if drawing throws.
        TransformHelper.drawLock().lock()
        try {
            val canvasPath = Path()
            val targetCanvas = Canvas(toTransform)
            // A pooled bitmap can carry old pixels, so it is cleared to transparent before the
            // shape is drawn.
            targetCanvas.drawColor(0, PorterDuff.Mode.CLEAR)
            if (topLeft == -1 && topRight == -1 && bottomRight == -1 && bottomLeft == -1) {
                canvasPath.addOval(rectF, Path.Direction.CCW)
            } else {
                val radii = floatArrayOf(
                        topLeft.toFloat(),
                        topLeft.toFloat(),
                        topRight.toFloat(),
                        topRight.toFloat(),
                        bottomLeft.toFloat(),
                        bottomLeft.toFloat(),
                        bottomRight.toFloat(),
                        bottomRight.toFloat()
                )
                canvasPath.addRoundRect(rectF, radii, Path.Direction.CCW)
            }
            targetCanvas.drawPath(canvasPath, colorPaint)
            // For example, a 100×100 target with borderWidth 5 shrinks the rect to 5..95, so the
            // canvas is scaled by 0.9 about (50, 50). The path drawn next covers 5..95, leaving a
            // 5-pixel ring of the colour fill. The corner radii shrink by the same factor.
            if (borderWidth > 0f) {
                val currentW = rectF.width()
                val currentH = rectF.height()
                rectF.left = rectF.left + borderWidth
                rectF.top = rectF.top + borderWidth
                rectF.right = rectF.right - borderWidth
                rectF.bottom = rectF.bottom - borderWidth
                val scaleX = rectF.width() / currentW
                val scaleY = rectF.height() / currentH
                targetCanvas.scale(scaleX, scaleY, rectF.centerX(), rectF.centerY())
            }
            targetCanvas.drawPath(canvasPath, paint)
            // Detaches the canvas so it no longer refers to the bitmap being returned.
            targetCanvas.setBitmap(null)
        } finally {
            TransformHelper.drawLock().unlock()
        }
        if (maybeAlphaSafeBitmap != inBitmap) {
            pool.put(maybeAlphaSafeBitmap)
        }
        return toTransform
    }

    companion object {
        /**
         * Keeps RGBA_F16 on Android O and newer when the input already uses it; every other case
         * gets ARGB_8888, whose alpha channel holds the clipped corners.
         */
        private fun getSafeConfig(bitmap: Bitmap): Bitmap.Config {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Bitmap.Config.RGBA_F16 == bitmap.config) {
                return Bitmap.Config.RGBA_F16
            }
            return Bitmap.Config.ARGB_8888
        }
    }

}
