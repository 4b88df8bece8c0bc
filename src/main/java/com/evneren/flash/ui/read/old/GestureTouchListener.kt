package com.evneren.flash.ui.read.old

import android.view.MotionEvent
import android.view.View
import androidx.core.g.d_2

internal class GestureTouchListener(private val detector: d_2) : View.OnTouchListener {
    /**
     * The detector's return value decides whether this view consumes the touch.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        return detector.a(event)
    }
}
