/*
 * Hands every touch event on the view to the wrapped gesture detector and returns its answer, so
 * the touch counts as handled only when the detector takes it.
 */
package com.evneren.flash.ui.read.old

import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

internal class GestureTouchListener(private val detector: GestureDetectorCompat) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        return detector.onTouchEvent(event)
    }
}
