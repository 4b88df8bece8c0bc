/*
 * A ScrollView whose height is capped at maxHeight pixels, which comes from the first attribute of
 * its styleable or is set in code; -1 leaves the height uncapped.
 */
package com.evneren.flash.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.evneren.flash.R

class FlashScrollView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ScrollView(context, attributeSet, defStyle) {

    var maxHeight = -1
        set(value) {
            field = value
            // Requests layout so the new cap applies on the next measure.
            requestLayout()
        }

    init {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.FlashScrollView)
        maxHeight = array.getDimensionPixelOffset(0, -1)
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Only the size is replaced and the mode is kept: an EXACTLY 1200 spec with maxHeight 600
        // measures as EXACTLY 600, and a spec already at or under the cap passes through
        // unchanged.
        if (maxHeight >= 0 && measuredHeight > maxHeight) {
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec))
            )
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


}
