/*
 * Keeps recorded sections as break marks in breakPoints and draws them over a filled bar. A mark
 * is recorded when the bar is paused at a new positive total; removeLastSection and reset take
 * marks away. While the state is START the fill comes from the wall clock and onDraw schedules
 * itself each frame. Nothing is drawn until setup gives a positive maxDuration.
 */
package com.evneren.flash.ui.creation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import java.util.LinkedList

/**
 * The take-video progress bar: recorded sections as one filled bar with a break mark after each
 * section, a mark at the minimum duration, and live growth while a section is recording.
 * Durations are milliseconds; setup gives the total the full width stands for.
 */
class SectionProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class State { START, PAUSE }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFFFD600") }
    private val breakPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val firstPointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFFF5252") }
    /**
     * Section ends in milliseconds, in the order added; the lastOrNull checks keep one total from
     * being marked twice in a row.
     */
    private val breakPoints = LinkedList<Long>()
    private val rect = RectF()
    private val clipPath = Path()

    private var maxDuration = 0L
    private var firstPointTime = 0L
    private var progress = 0L
    private var state = State.PAUSE
    private var sectionStartTime = 0L
    private var sectionStartProgress = 0L
    private var cornerRadius = 0f

    fun setup(context: Context?, maxDuration: Long) {
        this.maxDuration = maxDuration
        invalidate()
    }

    fun setFirstPointTime(time: Long) {
        firstPointTime = time
        invalidate()
    }

    /**
     * A negative radius means half the bar's height, i.e. round ends.
     */
    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }

    /**
     * Sets the total recorded duration; while paused this closes the current section with a
     * break mark.
     */
    fun setProgress(progress: Long) {
        this.progress = progress
        // Pausing and then reporting the same total adds one mark: setCurrentState(PAUSE) at 3000
        // then setProgress(3000) leaves a single 3000.
        if (state == State.PAUSE && progress > 0 && breakPoints.lastOrNull() != progress) {
            breakPoints.add(progress)
        }
        invalidate()
    }

    fun setCurrentState(state: State) {
        this.state = state
        if (state == State.START) {
            // Start time and total are kept so onDraw can extend the fill on its own while
            // recording.
            sectionStartTime = System.currentTimeMillis()
            sectionStartProgress = progress
        } else if (progress > 0 && breakPoints.lastOrNull() != progress) {
            breakPoints.add(progress)
        }
        invalidate()
    }

    fun hasSections() = breakPoints.isNotEmpty()

    fun removeLastSection() {
        if (breakPoints.isEmpty()) return
        breakPoints.removeLast()
        // Marks [2000, 5000] become [2000] with progress 2000; removing the only mark leaves 0.
        progress = breakPoints.lastOrNull() ?: 0L
        invalidate()
    }

    fun reset() {
        breakPoints.clear()
        progress = 0L
        state = State.PAUSE
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (maxDuration <= 0 || width == 0) return
        // Pixels per millisecond: width 1080 and maxDuration 15000 give 0.072, so 5000 ms fills
        // 360 px.
        val scale = width.toFloat() / maxDuration
        val radius = if (cornerRadius < 0) height / 2f else cornerRadius
        canvas.save()
        if (radius > 0) {
            clipPath.reset()
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW)
            canvas.clipPath(clipPath)
        }
        val shown = if (state == State.START) {
            // Started at 2000 ms with 1500 ms passed, this shows 3500, never more than
            // maxDuration.
            minOf(maxDuration, sectionStartProgress + System.currentTimeMillis() - sectionStartTime)
        } else {
            progress
        }
        canvas.drawRect(0f, 0f, shown * scale, height.toFloat(), progressPaint)
        val markWidth = resources.displayMetrics.density * 2
        // Drawn only for a value strictly between 0 and maxDuration, and only until the fill
        // reaches it.
        if (firstPointTime in 1 until maxDuration && shown < firstPointTime) {
            val x = firstPointTime * scale
            canvas.drawRect(x, 0f, x + markWidth, height.toFloat(), firstPointPaint)
        }
        for (point in breakPoints) {
            // Each mark ends at its break, so it sits inside the section it closes; at density 3
            // it is 6 px wide.
            val x = point * scale - markWidth
            canvas.drawRect(x, 0f, x + markWidth, height.toFloat(), breakPaint)
        }
        canvas.restore()
        if (state == State.START) {
            postInvalidateOnAnimation()
        }
    }
}
