package com.evneren.flash.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * Resizes the activity's content to the part of the window the soft keyboard leaves visible, as
 * adjustResize does for windows that are not drawn behind the status bar.
 */
class WindowResizeHelper(activity: Activity) {
    private val content: View? = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        content?.viewTreeObserver?.addOnGlobalLayoutListener { resize() }
    }

    private fun resize() {
        val view = content ?: return
        val visible = Rect()
        view.getWindowVisibleDisplayFrame(visible)
        val usableHeight = visible.bottom
        if (usableHeight != usableHeightPrevious) {
            val params = view.layoutParams
            params.height = usableHeight
            view.layoutParams = params
            view.requestLayout()
            usableHeightPrevious = usableHeight
        }
    }
}
