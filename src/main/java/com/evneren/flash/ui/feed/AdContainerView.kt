/*
 * A FrameLayout whose height is capped at half the screen height. It places every child at the
 * top-left padding corner at the child's measured size, without applying gravity or margins.
 */
package com.evneren.flash.ui.feed

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import cn.almenex.common.utils.Logger

class AdContainerView : FrameLayout {

    private val maxHeight: Int = resources.displayMetrics.heightPixels / 2

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        Logger.debug("AdContainerView", "onLayout:height=${bottom - top}")
        (0 until childCount).forEach { index ->
            val c = getChildAt(index)
            c.layout(
                paddingLeft,
                paddingTop,
                paddingLeft + c.measuredWidth,
                paddingTop + c.measuredHeight
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A first pass over the cap triggers a second pass with an exact height. For example, on a
        // 2000-pixel-tall screen, a 1300-pixel result becomes exactly 1000.
        if (measuredHeight > maxHeight) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY))
        }
    }

}
