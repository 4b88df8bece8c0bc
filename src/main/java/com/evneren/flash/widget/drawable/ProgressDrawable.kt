package com.evneren.flash.widget.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Horizontal progress bar drawable for a ProgressBar (ReadRewardView's read progress): a rounded
 * track in the background colour and, over it, the part given by the level (0..10000) in the
 * progress colour. Nothing is drawn until [configured] is set, so a half-set-up bar never shows.
 */
class ProgressDrawable(context: Context) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var backgroundColor = Color.TRANSPARENT
    private var progressColor = Color.WHITE
    private var drawAlpha = 255

    var configured = false
        set(value) {
            field = value
            invalidateSelf()
        }

    fun setBackgroundColor(color: Int) {
        backgroundColor = color
        invalidateSelf()
    }

    fun setProgressColor(color: Int) {
        progressColor = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (!configured) return
        val b = bounds
        val radius = b.height() / 2f
        rect.set(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat())
        paint.color = backgroundColor
        paint.alpha = Color.alpha(backgroundColor) * drawAlpha / 255
        canvas.drawRoundRect(rect, radius, radius, paint)
        // Level 5000 fills half the width.
        rect.right = b.left + b.width() * level / 10000f
        paint.color = progressColor
        paint.alpha = Color.alpha(progressColor) * drawAlpha / 255
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun onLevelChange(level: Int): Boolean {
        invalidateSelf()
        return true
    }

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
