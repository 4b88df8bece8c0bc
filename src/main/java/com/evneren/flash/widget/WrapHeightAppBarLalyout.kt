/*
 * Sizes an AppBarLayout to exactly the summed measured heights of its non-gone children, whatever
 * height mode the parent passes, while taking the full width the parent offers.
 */
package com.evneren.flash.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.appbar.AppBarLayout

class WrapHeightAppBarLalyout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppBarLayout(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        (0 until childCount).forEach {
            val child = getChildAt(it)
            if (child.visibility == View.GONE) {
                return@forEach
            }
            // Children are measured against the full specs with no used space; their margins and
            // this layout's padding are not added to the total.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            height += child.measuredHeight
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }
}
