/*
 * Draws recording progress as a horizontal bar. Each finished section from setDurations is a
 * filled segment ending in a thin break-point marker, followed by the segment still being
 * recorded. Durations become pixels through scale, which is width divided by maxDuration and is
 * recomputed whenever either of them changes. The whole drawing is clipped to a rounded rectangle
 * built from the corner radii.
 */
package cn.almenex.audio.record

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.evneren.flash.R
import java.util.Stack

class SectionProgressView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defAttrs: Int = 0
) : View(context, attributeSet, defAttrs) {

    /**
     * A positive value rescales at once. Before layout the width is 0, so onSizeChanged recomputes
     * scale. Example: width 600 and 60000 give scale 0.01, so a 15000 section spans 150 px.
     */
    var maxDuration: Int = 0
        set(value) {
            field = value
            if (value > 0) {
                scale = width.toFloat() / value
            }
        }

    private var scale = 0f

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val breakPointPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The default from the attribute is one dp in pixels, that is, the display density.
     */
    var breakPointWidth = 1f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Guarded by its own lock because setDurations may run off the UI thread while onDraw
     * iterates.
     */
    private val durations = Stack<Int>()

    private val rect = RectF()

    private var clipPath: Path? = null

    /**
     * Negative values are ignored. postInvalidate lets this be set from any thread.
     */
    var recordingDuration: Int = 0
        set(value) {
            if (value < 0) return
            field = value
            postInvalidate()
        }

    /**
     * Eight values, an x and a y radius per corner, in the order Path.addRoundRect expects:
     * top-left, top-right, bottom-right, bottom-left.
     */
    var cornerRadius = FloatArray(8)

    init {
        progressPaint.style = Paint.Style.FILL
        breakPointPaint.style = Paint.Style.FILL
        val typedArray = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.SectionProgressView
        )
        breakPointPaint.color =
            typedArray.getColor(R.styleable.SectionProgressView_breakPointColor, Color.WHITE)
        progressPaint.color =
            typedArray.getColor(R.styleable.SectionProgressView_progressColor, Color.BLUE)
        breakPointWidth = typedArray.getDimension(
            R.styleable.SectionProgressView_breakPointWidth,
            resources.displayMetrics.density
        )
        val cornerRadius = typedArray.getDimension(R.styleable.SectionProgressView_cornerRadius, 0f)
        val radiusLeftTop =
            typedArray.getDimension(R.styleable.SectionProgressView_cornerRadiusLeftTop, cornerRadius)
        val radiusLeftBottom =
            typedArray.getDimension(R.styleable.SectionProgressView_cornerRadiusLeftBottom, cornerRadius)
        val radiusRightTop =
            typedArray.getDimension(R.styleable.SectionProgressView_cornerRadiusRightTop, cornerRadius)
        val radiusRightBottom =
            typedArray.getDimension(R.styleable.SectionProgressView_cornerRadiusRightBottom, cornerRadius)

        this.cornerRadius[0] = radiusLeftTop
        this.cornerRadius[1] = radiusLeftTop
        this.cornerRadius[2] = radiusRightTop
        this.cornerRadius[3] = radiusRightTop
        this.cornerRadius[4] = radiusRightBottom
        this.cornerRadius[5] = radiusRightBottom
        this.cornerRadius[6] = radiusLeftBottom
        this.cornerRadius[7] = radiusLeftBottom
        // Built while width and height are still 0. onSizeChanged rebuilds it at the real size.
        updateClipPath()
        typedArray.recycle()
    }

    fun setCornerRadius(radius: Float) {
        // A radius of zero removes clipping entirely instead of building a square path.
        if (radius == 0f) {
            cornerRadius.fill(0f)
            clipPath = null
            invalidate()
            return
        }
        for (i in cornerRadius.indices) {
            cornerRadius[i] = radius
        }
        updateClipPath()
    }

    fun setProgressColor(color: Int) {
        this.progressPaint.color = color
        invalidate()
    }

    fun setBreakPointColor(color: Int) {
        this.breakPointPaint.color = color
        invalidate()
    }

    private fun updateClipPath() {
        val path = Path()
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.addRoundRect(rect, cornerRadius, Path.Direction.CCW)
        clipPath = path
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (maxDuration > 0) {
            scale = w.toFloat() / maxDuration
        }
        // All-zero radii skip clipping.
        if (cornerRadius.sum() > 0) {
            updateClipPath()
        } else {
            clipPath = null
        }
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        canvas.save()
        clipPath?.let { canvas.clipPath(it) }
        val height = height.toFloat()
        var left = 0f
        synchronized(durations) {
            durations.forEach {
                val right = left + it * scale
                rect.set(left, 0f, right, height)
                canvas.drawRect(rect, progressPaint)
                // The marker is centred on the section's end. For example, width 1 at x 150 covers
                // 149.5 to 150.5, overlapping both neighbouring segments.
                rect.set(right - breakPointWidth / 2, 0f, right + breakPointWidth / 2, height)
                canvas.drawRect(rect, breakPointPaint)
                left = right
            }
        }
        // The in-progress part starts where the last finished section ended and gets no marker.
        if (recordingDuration > 0) {
            val right = left + recordingDuration * scale
            rect.set(left, 0f, right, height)
            canvas.drawRect(rect, progressPaint)
        }
        canvas.restore()
    }

    fun setDurations(d: Collection<Int>) {
        synchronized(durations) {
            durations.clear()
            durations.addAll(d)
        }
        postInvalidate()
    }
}
