/*
 * Draws one bitmap, delivered through TargetCallback, into a rectangle fitted to the bounds by the
 * chosen ScaleType. destRect is recomputed when a bitmap arrives and whenever the bounds change,
 * so draw only copies pixels. A failed load sets needsReload. reload then asks ResourceLoader
 * again at the current bounds size, at most four times in the drawable's life.
 */
package com.fenvezo.player.drawable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView.ScaleType
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.TargetCallback
import kotlin.math.max
import kotlin.math.min

open class ImageDrawable : Drawable(), TargetCallback<Bitmap> {

    /**
     * The apply block overwrites the constructor flags, leaving only bitmap filtering.
     */
    var paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        flags = Paint.FILTER_BITMAP_FLAG
    }

    private var scaleType: ScaleType = ScaleType.CENTER_CROP

    internal var bitmap: Bitmap? = null

    private val destRect = RectF()

    /**
     * Marked as true when loading fails, so that the resource is loaded again by [reload].
     */
    var needsReload = false

    private var retryCount = 0

    var resourcePath: String? = null

    override fun onLoaded(resource: Bitmap) {
        setBitmap(resource)
    }

    override fun onLoadFailed() {
        super.onLoadFailed()
        needsReload = true
    }

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        if (bitmap != null) {
            computeDestRect(bitmap)
        }
        invalidateSelf()
    }

    /**
     * destRect is not recomputed here. The new type applies at the next bitmap or bounds change.
     */
    fun setScaleType(scaleType: ScaleType) {
        this.scaleType = scaleType
    }

    fun reload(context: Context) {
        // retryCount counts attempts from 0, so reload asks at most four times.
        if (retryCount > 3) return
        val resourcePath = this.resourcePath
        // Reloads only after a failure, while no bitmap is held and a path is known.
        if (needsReload && bitmap == null && resourcePath != null) {
            Log.i("ImageDrawable", "reload resource:$resourcePath")
            needsReload = false
            retryCount++
            ResourceLoader.loadBitmapSized(
                context,
                resourcePath,
                this,
                bounds.width(),
                bounds.height()
            )
        }
    }

    /**
     * Rectangles are built from (0,0) and shifted to the bounds origin at the end. Example with
     * 200x100 bounds and a 100x100 bitmap: CENTER_CROP scales by max(2,1)=2, giving 200x200 at top
     * -50. CENTER_INSIDE scales by min(2,1)=1, giving 100x100 at left 50.
     */
    private fun computeDestRect(source: Bitmap) {
        when (scaleType) {
            ScaleType.FIT_XY -> {
                destRect.set(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat())
            }
            ScaleType.CENTER_INSIDE -> {
                val scale = min(
                    bounds.width().toFloat() / source.width,
                    bounds.height().toFloat() / source.height
                )
                val width = source.width * scale
                val height = source.height * scale
                val left = (bounds.width() - width) / 2
                val top = (bounds.height() - height) / 2
                destRect.left = left
                destRect.top = top
                destRect.right = destRect.left + width
                destRect.bottom = destRect.top + height
            }
            ScaleType.CENTER -> {
                val width = source.width
                val height = source.height
                // Integer division: an odd size difference rounds toward zero.
                val left = (bounds.width() - width) / 2
                val top = (bounds.height() - height) / 2
                destRect.left = left.toFloat()
                destRect.top = top.toFloat()
                destRect.right = destRect.left + width
                destRect.bottom = destRect.top + height
            }
            ScaleType.CENTER_CROP -> {
                val scale = max(
                    bounds.width().toFloat() / source.width,
                    bounds.height().toFloat() / source.height
                )
                val width = source.width * scale
                val height = source.height * scale
                val left = (bounds.width() - width) / 2
                val top = (bounds.height() - height) / 2
                destRect.left = left
                destRect.top = top
                destRect.right = destRect.left + width
                destRect.bottom = destRect.top + height
            }
            ScaleType.FIT_START -> {
                // The bitmap fills the width at its aspect ratio and stays at the top, even if it
                // is taller than the bounds.
                val scale = bounds.width().toFloat() / source.width
                val width = bounds.width().toFloat()
                val height = source.height * scale
                destRect.left = 0f
                destRect.top = 0f
                destRect.right = destRect.left + width
                destRect.bottom = destRect.top + height
            }
            else -> {
            }
        }
        destRect.offset(bounds.left.toFloat(), bounds.top.toFloat())
        invalidateSelf()
    }

    override fun draw(canvas: Canvas?) {
        if (canvas == null) return
        val drawable = this.bitmap
        // Draws nothing until a bitmap arrives.
        if (drawable != null) {
            canvas.drawBitmap(drawable, null, destRect, paint)
        }
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        if (alpha == paint.alpha) return
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        if (colorFilter == paint.colorFilter) return
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Keeps destRect matched to the new size and position.
     */
    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        bitmap?.run {
            computeDestRect(this)
        }
    }
}
