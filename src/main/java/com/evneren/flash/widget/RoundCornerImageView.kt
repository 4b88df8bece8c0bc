/*
 * An ImageView that clips its drawing to a rectangle inside the padding, with its own radius for
 * each corner, taken from styleable attributes. Each radius setter marks the clip path dirty, and
 * a size change does too. onDraw rebuilds the path only when it is dirty, limiting each radius to
 * half the view's width and height, then clips around the normal ImageView drawing.
 */
package com.evneren.flash.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.evneren.flash.R
import kotlin.math.min

/**
 * 通过Path Clip实现圆角
 */
class RoundCornerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private var leftTopRadius = 0f
    private var leftBottomRadius = 0f
    private var rightTopRadius = 0f
    private var rightBottomRadius = 0f
    private var pathDirty = false

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView)
        // The attribute at index 0 is the default used by any corner whose own attribute is
        // absent; the other indexes map to corners as the calls below show.
        val radius = array.getDimension(0, 0f)
        setLeftTopCornerRadius(array.getDimension(2, radius))
        setLeftBottomCornerRadius(array.getDimension(1, radius))
        setRightTopCornerRadius(array.getDimension(4, radius))
        setRightBottomCornerRadius(array.getDimension(3, radius))
        array.recycle()
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // The image is also kept inside the padding, the same area the rounded rectangle covers.
        cropToPadding = true
    }

    private fun setLeftTopCornerRadius(radius: Float) {
        // An unchanged value returns early, leaving the path and the drawing as they are.
        if (leftTopRadius == radius) {
            return
        }
        leftTopRadius = radius
        pathDirty = true
        invalidate()
    }

    private fun setLeftBottomCornerRadius(radius: Float) {
        if (leftBottomRadius == radius) {
            return
        }
        leftBottomRadius = radius
        pathDirty = true
        invalidate()
    }

    private fun setRightTopCornerRadius(radius: Float) {
        if (rightTopRadius == radius) {
            return
        }
        rightTopRadius = radius
        pathDirty = true
        invalidate()
    }

    private fun setRightBottomCornerRadius(radius: Float) {
        if (rightBottomRadius == radius) {
            return
        }
        rightBottomRadius = radius
        pathDirty = true
        invalidate()
    }

    private val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val clipPath = Path()
    /**
     * Four x/y pairs in the order Path.addRoundRect expects: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private val cornerRadii = FloatArray(8)

    /**
     * The limits and the rectangle depend on the size, so the path has to be rebuilt.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        pathDirty = true
        super.onSizeChanged(w, h, oldw, oldh)
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        if (pathDirty) {
            pathDirty = false
            clipPath.reset()
            // When every radius is 0, the path stays empty and the image is drawn without
            // clipping.
            if (leftTopRadius > 0 || leftBottomRadius > 0 || rightBottomRadius > 0 || rightTopRadius > 0) {
                // The x and y limits are applied separately: width 100, height 60 and radius 40
                // give x 40 and y 30, an elliptical corner.
                cornerRadii[0] = min(leftTopRadius, width / 2f)
                cornerRadii[1] = min(leftTopRadius, height / 2f)

                cornerRadii[2] = min(rightTopRadius, width / 2f)
                cornerRadii[3] = min(rightTopRadius, height / 2f)

                cornerRadii[4] = min(rightBottomRadius, width / 2f)
                cornerRadii[5] = min(rightBottomRadius, height / 2f)

                cornerRadii[6] = min(leftBottomRadius, width / 2f)
                cornerRadii[7] = min(leftBottomRadius, height / 2f)

                val rect = RectF(
                    paddingLeft.toFloat(),
                    paddingTop.toFloat(),
                    width.toFloat() - paddingRight,
                    height.toFloat() - paddingBottom
                )
                clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CCW)
            }
        }
        if (clipPath.isEmpty) {
            super.onDraw(canvas)
            return
        }

        val path = clipPath
        // The restore sits in finally so the clip cannot leak into later drawing, even if the
        // ImageView drawing throws.
        val save = canvas.save()
        canvas.clipPath(path)
        try {
            super.onDraw(canvas)
        } finally {
            canvas.restoreToCount(save)
        }
    }
}
