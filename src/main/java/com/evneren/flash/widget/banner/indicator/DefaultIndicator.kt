/*
 * Draws page dots in a row, with a wide rounded bar for the selected page and small circles for
 * the rest, all read from IndicatorState. While the pager is between pages, onDraw gives the
 * leaving page a weight of 1 − offset and the arriving page a weight of offset, and those two dots
 * interpolate width and colour, so the selection slides smoothly. IndicatorState invalidates the
 * view on every update, and the view hides itself when there is one page or none.
 */
package com.evneren.flash.widget.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.google.android.material.animation.ArgbEvaluatorCompat
import kotlin.math.roundToInt

class DefaultIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), PageIndicator {

    private val density = context.resources.displayMetrics.density
    var contentWidth: Int = 0
        private set
    /**
     * Sizes are in pixels converted from dp with the display density; at density 2 the defaults
     * are 24, 8 and 8.
     */
    var selectedWidth: Int = 12.dpToPx()
    var unselectedWidth: Int = 4.dpToPx()
    var dotHeight: Int = 4.dpToPx()
    /**
     * Set once from the starting unselectedWidth, so later changes to unselectedWidth do not alter
     * it.
     */
    var spacing: Int = unselectedWidth * 2

    private fun Int.dpToPx(): Int {
        return (density * toFloat()).roundToInt()
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var selectedColor = Color.WHITE
    var color = Color.argb(127, 255, 255, 255)

    private val rect = RectF()

    private val state = IndicatorState {invalidate()}

    override fun onPageScrolled(position: Int, positionOffset: Float) {
        state.onPageScrolled(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        state.onPageSelected(position)
    }

    override fun setPageCount(count: Int) {
        state.setPageCount(count)
        visibility = if (count <= 1) GONE else VISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val hPm = MeasureSpec.getMode(heightMeasureSpec)
        val hPs = MeasureSpec.getSize(heightMeasureSpec)
        val wPm = MeasureSpec.getMode(widthMeasureSpec)
        val wPs = MeasureSpec.getSize(widthMeasureSpec)

        // Any mode other than EXACTLY, AT_MOST included, uses the dot height plus padding.
        val measuredHeight = when (hPm) {
            MeasureSpec.EXACTLY -> hPs
            else -> paddingTop + dotHeight + paddingBottom
        }

        // One selected width, plus a spacing and an unselected width for each other page; with the
        // density-2 defaults and 4 pages this is 24 + 24 * 3 = 96. A morphing pair keeps the same
        // total, because their two widths always add up to the selected plus the unselected width.
        contentWidth =
            selectedWidth + (spacing + unselectedWidth) * (state.pageCount - 1)
        val measuredWidth = when (wPm) {
            MeasureSpec.EXACTLY -> wPs
            else -> contentWidth + paddingLeft + paddingRight
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        // Starts at the left edge of the centred content; shr 1 halves the free width, rounding
        // down.
        var position =
            paddingLeft + ((width - paddingLeft - paddingRight - contentWidth) shr 1).toFloat()
        val y = paddingTop.toFloat()
        val offset = state.scrollOffset
        if (offset > 0f) {
            (0 until state.pageCount).forEach {
                // During a scroll from page p, p gets 1 − offset and p + 1 gets offset. When p is
                // the last page, page 0 takes the offset instead; e.g. with 4 pages, p = 3 and
                // offset 0.25, page 3 gets 0.75 and page 0 gets 0.25.
                val factor = when (it) {
                    state.scrollPosition -> 1f - offset
                    state.scrollPosition + 1 -> offset
                    0 -> when {
                        state.scrollPosition + 1 < state.pageCount -> 0f
                        else -> offset
                    }
                    else -> 0f
                }
                // A weight of exactly 1 or 0 draws a plain dot, and anything in between morphs.
                // Each draw returns the width it used, which plus spacing moves x to the next dot.
                position = when (factor) {
                    1f -> position + drawSelectedDot(canvas, position, y) + spacing
                    0f -> position + drawUnselectedDot(canvas, position, y) + spacing
                    else -> position + drawMorphingDot(
                        canvas,
                        factor,
                        position,
                        y
                    ) + spacing
                }
            }
        } else {
            (0 until state.pageCount).map { if (it == state.selectedPage) 1f else 0f }
                .forEach {
                    position = when (it) {
                        1f -> position + drawSelectedDot(canvas, position, y) + spacing
                        0f -> position + drawUnselectedDot(canvas, position, y) + spacing
                        else -> position + drawMorphingDot(
                            canvas,
                            it,
                            position,
                            y
                        ) + spacing
                    }
                }
        }
    }


    private fun drawSelectedDot(canvas: Canvas, position: Float, y: Float): Int {
        val realSelectedWidth = selectedWidth
        paint.color = selectedColor
        rect.set(
            position,
            y,
            position + realSelectedWidth,
            y + dotHeight
        )
        canvas.drawRoundRect(
            rect,
            dotHeight.toFloat(),
            dotHeight.toFloat(),
            paint
        )
        return realSelectedWidth
    }

    private fun drawUnselectedDot(canvas: Canvas, position: Float, y: Float): Int {
        paint.color = color
        val circleCenterX = position + unselectedWidth / 2f
        val circleCenterY = y + dotHeight / 2f
        // The circle's diameter is the dot height, centred in a slot of unselectedWidth, and that
        // slot width is what gets returned.
        val radius = dotHeight / 2f
        canvas.drawCircle(
            circleCenterX,
            circleCenterY,
            radius,
            paint
        )
        return unselectedWidth
    }

    private fun drawMorphingDot(
        canvas: Canvas,
        factor: Float,
        position: Float,
        y: Float
    ): Float {
        // Width and ARGB colour move linearly from the unselected look at factor 0 to the selected
        // look at 1; with widths 8 and 24, factor 0.25 gives 12.
        val realSelectedWidth =
            unselectedWidth + (selectedWidth - unselectedWidth) * factor
        paint.color = ArgbEvaluatorCompat.getInstance().evaluate(
            factor,
            color,
            selectedColor
        )
        rect.set(
            position,
            y,
            position + realSelectedWidth,
            y + dotHeight
        )
        canvas.drawRoundRect(
            rect,
            dotHeight.toFloat(),
            dotHeight.toFloat(),
            paint
        )
        return realSelectedWidth
    }

}
