/*
 * Scales its bitmap to fit inside its bounds while keeping the aspect ratio, centred in the
 * bounds. Nothing is drawn until a bitmap is set. The target rectangle is recomputed when the
 * bounds change or when updateBounds is called after a new bitmap is set.
 */
package com.evneren.flash.widget.emoji

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import kotlin.math.min

class FitBitmapDrawable : Drawable() {
    private val paint =  Paint()
    var bitmap: Bitmap? = null
    private var dstRect = RectF()

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        updateBounds()
    }

    fun updateBounds() {
        val bitmap = bitmap ?: return
        val bw = bitmap.width
        val bh = bitmap.height
        // A bitmap with zero size is skipped, which avoids dividing by zero.
        if (bw <= 0 || bh <= 0) return
        // Example: a 100 by 50 bitmap in 40 by 40 bounds gets a scale of min(0.4, 0.8) = 0.4. It
        // draws at 40 by 20, with 10 pixels above and below.
        val scale = min(bounds.width().toFloat() / bw, bounds.height().toFloat() / bh)

        val w = bw * scale
        val h = bh * scale

        val left = bounds.left + (bounds.width() - w) / 2f
        val top = bounds.top + (bounds.height() - h) / 2f
        dstRect.set(left, top, left + w, top + h)

        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bitmap = bitmap?:return
        canvas.drawBitmap(bitmap, null, dstRect, paint)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun getIntrinsicWidth(): Int {
        return bitmap?.width ?: 0
    }

    override fun getIntrinsicHeight(): Int {
        return bitmap?.height ?: 0
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }


}
