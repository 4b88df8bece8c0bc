/*
 * Frame layout that declines every touch while disabled: returning false skips its own and its
 * children's handling, so the event is reported as unhandled to the parent.
 */
package com.evneren.flash.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class XFrameLayout @JvmOverloads constructor(
    context:Context,
    attrs:AttributeSet? = null,
    defStyleAttr:Int = 0
):FrameLayout(context, attrs, defStyleAttr) {
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }
}
