/*
 * Draws a tinted reveal. startReveal grows a circle from radius to the distance of the farthest
 * corner over duration ms, then fills the whole view and fades it over hideDuration ms, then hides
 * the view. Timing comes from drawingTime, and each frame's invalidate requests the next one. When
 * not running, a positive radius draws a static circle.
 */
package com.evneren.flash.ui.read.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.evneren.flash.R
import kotlin.math.roundToInt

class ReadSwitchAnimateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewAlpha = 255
    var duration = 0L
    var hideDuration = 400L
    /**
     * Peak paint alpha out of 255. It is reached at full radius and at the start of the fade.
     */
    var maxAlpha = 76
    var centerX = 0f
        set(value) {
            field = value
            setCircleRadiusInvalidate(true)
        }
    var centerY = 0f
        set(value) {
            field = value
            setCircleRadiusInvalidate(true)
        }
    var maxRadius = 0f
        private set
    var radius = 0f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Set by the center setters and by onSizeChanged so that maxRadius is recalculated on the next
     * draw.
     */
    private var needsRadiusUpdate = true
    var color: Int
        get() = paint.color
        set(value) {
            paint.color = value
        }

    init {
        color = ResourcesCompat.getColor(context.resources, R.color.colorPrimary, null)
        isVisible = false
    }

    fun startReveal() {
        isVisible = true
        startTime = drawingTime
        running = true
        invalidate()
    }

    fun reset() {
        running = false
        radius = 0f
        paint.alpha = 0
    }

    private var startTime = 0L
    private var running = false

    private fun setCircleRadiusInvalidate(value: Boolean) {
        needsRadiusUpdate = value
        invalidate()
    }

    /** Radius that reaches the farthest corner from the center point. */
    private fun updateMaxRadius() {
        setCircleRadiusInvalidate(false)
        val deltaMaxX = Math.max(Math.abs(width - centerX), Math.abs(centerX))
        val deltaMaxY = Math.max(Math.abs(height - centerY), Math.abs(centerY))
        // A 100x200 view centered at (30,50) gives offsets of 70 and 150, so maxRadius is about
        // 165.5.
        maxRadius = Math.sqrt(deltaMaxX.toDouble() * deltaMaxX + deltaMaxY.toDouble() * deltaMaxY).toFloat()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setCircleRadiusInvalidate(true)
        Log.d("ReadSwitchAnimateView", "onSizeChanged:$w,$h")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) return
        if (running) {
            // A duration of 0 or less forces p0 to 2, which skips the circle phase. With duration
            // 300 and hideDuration 400, an elapsed time of 150 gives p0 0.5, 500 gives p1 0.5, and
            // past 700 the run ends.
            val p0 = if (duration <= 0) 2F else (drawingTime - startTime) / duration.toFloat()
            val p1 = (drawingTime - startTime - duration) / hideDuration.toFloat()
            if (p0 in 0F..1F) {
                if (needsRadiusUpdate) {
                    updateMaxRadius()
                }
                if (maxRadius > 0F) {
                    val currentRadius = (maxRadius - radius) * p0 + radius
                    // Opacity grows with how far the circle has spread and is scaled by the view's
                    // own alpha. At half of maxRadius with the default values it is 38.
                    paint.alpha = (currentRadius / maxRadius * maxAlpha * viewAlpha / 255F).roundToInt()
                    canvas.drawCircle(centerX, centerY, currentRadius, paint)
                    invalidate()
                }
            } else if (p1 in 0F..1F) {
                paint.alpha = ((1F - p1) * maxAlpha * viewAlpha / 255F).roundToInt()
                canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), paint)
                invalidate()
            } else {
                // Once both phases are over, the view stops requesting frames and hides itself.
                running = false
                isVisible = false
            }
        } else if (radius > 0F) {
            if (needsRadiusUpdate) {
                updateMaxRadius()
            }
            val p0 = radius / maxRadius
            Log.d("ReadSwitchAnimateView", "onDraw: radius=$radius, p=$p0, maxRadius=$maxRadius")
            paint.alpha = (p0 * maxAlpha * viewAlpha / 255F).roundToInt()
            canvas.drawCircle(centerX, centerY, radius, paint)
        }
    }

    /**
     * Returning true tells the framework that the view applies alpha itself, so the alpha is
     * folded into the paint alpha instead of being composited as a layer.
     */
    override fun onSetAlpha(alpha: Int): Boolean {
        viewAlpha = alpha
        return true
    }
}
