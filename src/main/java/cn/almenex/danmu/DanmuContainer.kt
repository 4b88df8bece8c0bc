/*
 * A ViewGroup that takes the size its parent offers and places every child at the same top-left
 * padding corner, so children overlap unless something else moves them.
 */
package cn.almenex.danmu

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

open class DanmuContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var startY: Int
        var startX: Int
        startX = paddingLeft
        startY = paddingTop
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            // startX and startY never advance, so each child gets the same origin; only its
            // measured size differs.
            view.layout(startX, startY, startX + view.measuredWidth, startY + view.measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var childHeightSpec: Int
        var childWidthSpec: Int
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val layoutParams = child.layoutParams
            // The width limit is four times the container width, so long children can measure
            // wider than the view; for example, a 1080 px container allows up to 4320 px.
            childWidthSpec = MeasureSpec.makeMeasureSpec(width * 4, MeasureSpec.AT_MOST)
            childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            if (layoutParams != null) {
                // Only positive sizes count; MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep the
                // AT_MOST specs built above.
                if (layoutParams.width > 0) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY)
                }
                if (layoutParams.height > 0) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY)
                }
            }
            child.measure(childWidthSpec, childHeightSpec)
        }
        // Takes the spec sizes as given, ignoring their modes and the children's measured sizes.
        setMeasuredDimension(width, height)
    }
}
