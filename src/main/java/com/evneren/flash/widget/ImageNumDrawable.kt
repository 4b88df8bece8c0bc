/*
 * Draws a string as a row or a column of bitmaps looked up per character, skipping characters that
 * have no bitmap. setText measures the new string and keeps the previous text and size; when
 * animation is enabled, it also starts a timed transition. Each draw() then advances progress,
 * hands the interpolated value to the animator callback to set both matrices and paints, and draws
 * the old text under the new one. When not animating, or when no animator is set, only the new
 * text is drawn at the base alpha.
 */
package com.evneren.flash.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.Log
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import kotlin.math.max

class ImageNumDrawable(private val imageMap: Map<Char, Bitmap>) : Drawable() {
    private var width: Int = 0
    private var height: Int = 0
    private var oldWidth: Int = 0
    private var oldHeight: Int = 0
    /**
     * HORIZONTAL or VERTICAL; it selects the axis along which glyphs are laid out, both in
     * measuring and in drawing.
     */
    private var orientation: Int = 0


    private var animating: Boolean = false
    private var startTime: Long = 0
    // 数字正常时画笔
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Alpha last given to setAlpha, restored onto paint after an animation may have changed it.
     */
    private var baseAlpha: Int = 0xFF
    // 用于在旧数字消失时画笔
    private val oldPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds: RectF = RectF()

    private var text: String = ""
    private var oldText: String = ""

    /**
     * Fraction of duration elapsed, capped so the end can be detected exactly: 300 ms into a 200
     * ms animation gives 1 rather than 1.5.
     */
    private var progress: Float = 1f
        set(value) {
            // 进度最大为 1
            field = if (value > 1) 1f else value
        }

    // 是否开启动画
    var animateEnabled: Boolean = true
    // 动画执行时间
    var duration: Long = 200
    // 动画执行时间插值器
    var interpolator: Interpolator = DecelerateInterpolator()
    /// 用于描述旧的数字动画的转换矩阵
    private val oldMatrix: Matrix = Matrix()
    /// 用于描述新的数字动画的转换矩阵
    private val matrix: Matrix = Matrix()
    // 动画回调，用于设置新旧数字的矩阵和画笔
    var animator: ((ImageNumDrawable, Float, Matrix, Paint, Matrix, Paint) -> Unit)? = null

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }

    fun setText(text: String) {
        // Setting the same text changes nothing, so oldText keeps its value and no animation
        // restarts.
        if (text == this.text) return
        oldText = this.text
        this.text = text
        var width: Int = 0
        var height: Int = 0
        // For horizontal text, the width sums the glyph widths and the height is the tallest
        // glyph, so glyphs of 20x30 and 25x28 give 45x30; vertical text swaps the roles.
        if (orientation == HORIZONTAL) {
            this.text.forEach {
                imageMap[it]?.also { bitmap ->
                    width += bitmap.width
                    height = max(bitmap.height, height)
                }
            }
        } else {
            this.text.forEach {
                imageMap[it]?.also { bitmap ->
                    height += bitmap.height
                    width = max(bitmap.width, width)
                }
            }
        }
        // The previous size is kept so the intrinsic size can cover both texts during a
        // transition.
        oldWidth = this.width
        oldHeight = this.height
        this.width = width
        this.height = height
        if (animateEnabled) {
            animating = true
            startTime = SystemClock.elapsedRealtime()
            // The first step runs at once, with progress near 0, so the matrices and paints are
            // set before the next draw.
            computeAnimate()
        }
        invalidateSelf()
    }

    private fun computeAnimate() {
        progress = (SystemClock.elapsedRealtime() - startTime).toFloat() * 1f / duration
        val reInterpolation = interpolator.getInterpolation(progress)
        animator?.invoke(
            this,
            reInterpolation,
            matrix,
            paint,
            oldMatrix,
            oldPaint
        )
        Log.i("ImageNumDrawable", "computeAnimate:progress=$progress")
        // The end check relies on the setter's cap; the last frame still draws with progress 1
        // before animating is cleared.
        if (progress == 1f) {
            animating = false
        }
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (animateEnabled) {
            if (animating && animator != null) {
                // Each frame advances the animation, and computeAnimate calls invalidateSelf, so
                // drawing repeats until progress reaches 1.
                computeAnimate()
                canvas.save()
                // save and restore keep each matrix from affecting the other text or any later
                // drawing on the canvas.
                canvas.concat(oldMatrix)
                drawText(canvas, oldText, oldPaint)
                canvas.restore()

                canvas.save()
                canvas.concat(matrix)
                drawText(canvas, text, paint)
                canvas.restore()
                return
            }
        }

        // Restores the set opacity that the animator may have changed on paint.
        paint.alpha = baseAlpha
        drawText(canvas, text, paint)
    }

    private fun drawText(
        canvas: Canvas,
        text: String,
        paint: Paint
    ) {
        var left = 0f
        var top = 0f
        bounds.setEmpty()
        // Uses the drawable's own bounds, not the RectF field of the same name.
        val frameHeight = getBounds().height()
        val frameWidth = getBounds().width()
        text.forEach {
            imageMap[it]?.also { bitmap ->
                val scale = if (orientation == HORIZONTAL) {
                    frameHeight.toFloat() / bitmap.height
                } else {
                    frameWidth.toFloat() / bitmap.width
                }
                bounds.set(
                    left,
                    top,
                    left + bitmap.width * scale,
                    top + bitmap.height * scale
                )
                if (orientation == VERTICAL) {
                    top += bounds.height()
                } else {
                    left += bounds.width()
                }
                drawBitmap(canvas, bitmap, bounds, paint)
            }
        }
    }

    private fun drawBitmap(
        canvas: Canvas,
        bitmap: Bitmap,
        rect: RectF,
        paint: Paint,
    ) {
        // A null source rect draws the whole bitmap, stretched into rect.
        canvas.drawBitmap(bitmap, null, rect, paint)
    }

    override fun setAlpha(alpha: Int) {
        baseAlpha = alpha
        // Also applied to paint so the non-animated path uses it straight away.
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicHeight(): Int {
        // During a transition, the larger of the old and new sizes is reported, so the intrinsic
        // size never undercuts either text.
        return if (animateEnabled && animating && animator != null) max(height, oldHeight) else height
    }

    override fun getIntrinsicWidth(): Int {
        return if (animateEnabled && animating && animator != null) max(width, oldWidth) else width
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        Log.i("ImageNumDrawable", "onBoundsChange:$bounds")
    }

}
