/*
 * Draws rings that expand and fade from an anchor point chosen by gravity. Derived geometry
 * (center, maxRadius, waveCount, waveDelay) is recomputed lazily at the start of onDraw whenever
 * needsLayout has been set by a setter or a size change. Each frame works out every wave's
 * progress from drawingTime relative to startTime and keeps invalidating while any wave is
 * running. When all waves have finished, a non-negative interval schedules restart after that
 * delay; a negative interval wraps progress so the waves loop without a pause. Becoming visible
 * also restarts the cycle.
 */
package com.evneren.flash.widget

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.evneren.flash.R
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class WaveAnimateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object

    var color: Int = 0xffd337c7.toInt()
        set(value) {
            field = value
            paint.color = value
            invalidate()
        }

    /**
     * 0 sizes the radius to the shorter extent, 1 to the longer extent, and any other value to the
     * diagonal.
     */
    var radiusMode: Int = 0
        set(value) {
            field = value
            needsLayout = true
            invalidate()
        }

    /**
     * Only used to derive waveCount when no positive count was given.
     */
    private var radiusStep = context.resources.displayMetrics.density * 48f
        set(value) {
            field = value
            needsLayout = true
            invalidate()
        }

    var gravity: Int = Gravity.CENTER
        set(value) {
            field = value
            needsLayout = true
            invalidate()
        }

    /**
     * Time for one wave to grow to maxRadius; it also sets how far apart the wave starts are
     * spread.
     */
    var duration: Long = 1200L
        set(value) {
            field = value
            needsLayout = true
            invalidate()
        }

    /**
     * Pause after all waves finish before restarting; a negative value makes the waves loop
     * continuously.
     */
    var interval: Long = 1000L

    var interpolator: TimeInterpolator = DecelerateInterpolator()

    private var needsLayout: Boolean =
        true

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var maxRadius: Float = 0f
    private var waveDelay: Long = 0
    private var center: PointF = PointF()
    /**
     * -1 means the count is derived from maxRadius / radiusStep at layout time.
     */
    private var waveCount: Int = -1
    private var alphaStep: Int = 0
    private var startTime: Long = 0

    init {
        paint.color = color

        attrs?.run {
            // Assigning through the setters also updates the paint and flags a relayout. An absent
            // interval attribute gives 1200 here, not the 1000 field default.
            val typedArray = context.obtainStyledAttributes(this, R.styleable.WaveAnimateView)
            color = typedArray.getColor(R.styleable.WaveAnimateView_wave_color, color)
            radiusMode = typedArray.getInt(R.styleable.WaveAnimateView_wave_radius_mode, 0)
            radiusStep = typedArray.getDimension(R.styleable.WaveAnimateView_wave_radius_step, radiusStep)
            gravity = typedArray.getInt(R.styleable.WaveAnimateView_wave_gravity, Gravity.CENTER)
            duration = typedArray.getInt(R.styleable.WaveAnimateView_wave_duration, 1200).toLong()
            waveCount = typedArray.getInt(R.styleable.WaveAnimateView_wave_count, waveCount)
            interval = typedArray.getInt(R.styleable.WaveAnimateView_wave_interval, 1200).toLong()
            typedArray.recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        needsLayout = true
        invalidate()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        when (visibility) {
            View.VISIBLE -> {
                /**
                 * View is visible, restart draw
                 */
                restart()
            }
        }
    }

    private fun restart() {
        // Zero tells onDraw to take the next frame's drawing time as the new start.
        startTime = 0
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {

        if (needsLayout) {
            needsLayout = false

            val maxWidth: Float
            val maxHeight: Float

            // Horizontal bits (mask 6): 0 centre, 2 left edge, 4 right edge
            when (gravity and 6) {
                2 -> {
                    center.x = 0f
                    maxWidth = width.toFloat()

                }
                4 -> {
                    center.x = width.toFloat()
                    maxWidth = width.toFloat()

                }
                0 -> {
                    center.x = width / 2f
                    maxWidth = width / 2f

                }
                else -> {
                    maxWidth = 0f
                }
            }

            // Vertical bits (mask 0x60): 0 centre, 32 top edge, 64 bottom edge
            when (gravity and 0x60) {
                32 -> {
                    center.y = 0f
                    maxHeight = height.toFloat()
                }
                64 -> {
                    center.y = height.toFloat()
                    maxHeight = height.toFloat()
                }
                0 -> {
                    center.y = height / 2f
                    maxHeight = height / 2f
                }
                else -> {
                    maxHeight = 0f
                }
            }

            // Example: a 400×300 view, centred, mode 0, gives maxWidth 200 and maxHeight 150, so
            // maxRadius is 150.
            maxRadius = when (radiusMode) {
                0 -> min(maxWidth, maxHeight)
                1 -> max(maxWidth, maxHeight)
                else -> sqrt(maxWidth * maxWidth + maxHeight * maxHeight)
            }

            // A zero radius comes from a zero size or from gravity bits that match no case; it
            // leaves waveCount unchanged, so an underived -1 ends drawing below.
            if (maxRadius != 0f) {
                if (waveCount <= 0) {
                    // With radiusStep 96 px, ceil(150 / 96) = 2 waves. Once derived, the count
                    // stays positive, so later layouts keep it.
                    waveCount = ceil(maxRadius / radiusStep).toInt()
                }

                alphaStep = 255 / waveCount

                // Spreads the starts over duration: 1200 / (2 + 1) = 400 ms between waves.
                waveDelay = (duration.toFloat() / (waveCount + 1)).toLong()
            }
        }

        if (waveCount <= 0) return

        val time = drawingTime

        if (startTime == 0L) {
            startTime = time
        }

        if (canvas == null) {
            return
        }

        var needsDraw = false
        val isInterval = interval >= 0

        (0 until waveCount).forEach { i ->
            /**
             * Normalize draw progress
             */
            var progress = (time - i * waveDelay - startTime) / duration.toFloat()
            if (progress < 0) {
                /**
                 * Ignore drawing the current frame
                 */
                return@forEach
            }

            if (isInterval && progress > 1) {
                return@forEach
            } else if (progress > 1) {
                progress %= 1f
            }

            val interpolateProgress = interpolator.getInterpolation(progress)

            val radius = interpolateProgress * maxRadius
            // Fades as the ring grows; at full radius alpha is 0 and nothing is drawn.
            val alpha = ((1 - interpolateProgress) * 255f).toInt()

            paint.alpha = alpha

            if (alpha > 0) {
                canvas.drawCircle(center.x, center.y, radius, paint)
            }

            needsDraw = true
        }

        // No running wave means the cycle has ended, so the next cycle starts after interval;
        // otherwise the next frame is requested at once.
        if (!needsDraw && isInterval) {
            /**
             * Draw one frame is end
             */
            postDelayed({ restart() }, interval)
        } else {
            postInvalidate()
        }
    }
}
