package com.evneren.flash.ui.creation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The ring TakeVideoFragment shows where the user tapped to focus. state follows the manual focus:
 * 0 idle, 1 focusing, 2 finished; endAction (run when the finished animation ends) and reset
 * hide it and return it to idle.
 */
class FocusIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var state: Int = 0

    val endAction = Runnable { reset() }

    fun reset() {
        animate().cancel()
        scaleX = 1f
        scaleY = 1f
        visibility = View.INVISIBLE
        state = 0
    }
}
