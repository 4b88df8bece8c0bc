/*
 * Tracks one touch gesture through refs supplied by the caller: downX and downY hold the press
 * point, and moved marks a drag past slop. Because the refs live outside the listener, their
 * values persist between events.
 */
package com.evneren.flash.ui.read

import android.view.MotionEvent
import android.view.View
import com.google.android.material.math.MathUtils

/**
 * 触摸监听器。手指按下时缩小，移动距离超过 [slop] 时恢复大小并取消点击，未移动就松开则传递给 [ReadFragment.onVideoTapped]。
 */
internal class VideoTouchListener(
    private val fragment: ReadFragment,
    private val downX: kotlin.jvm.internal.Ref.FloatRef,
    private val downY: kotlin.jvm.internal.Ref.FloatRef,
    private val moved: kotlin.jvm.internal.Ref.BooleanRef,
    private val slop: Int
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // A null event is not consumed.
        if (event == null) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX.element = event.rawX; downY.element = event.rawY
                v.animate().scaleX(0.8f).scaleY(0.8f).setDuration(150).start()
                // Returning true on DOWN claims the gesture, so the following MOVE and UP events
                // reach this listener.
                moved.element = false; return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!moved.element) {
                    // Below the threshold the move is consumed and nothing changes, e.g. with slop
                    // 8 a 5-pixel drift keeps the pressed scale.
                    if (!(MathUtils.dist(downX.element, downY.element, event.rawX, event.rawY) > slop)) return true
                    v.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                    moved.element = true
                }
                // Once moved is set, MOVE events return false and are left unconsumed.
                return false
            }
            MotionEvent.ACTION_UP -> {
                // Only a press that never passed slop counts as a tap.
                if (!moved.element) { fragment.onVideoTapped(v); return true }
                return false
            }
            MotionEvent.ACTION_CANCEL -> {
                // Cancel restores full size but leaves moved as it is; the next DOWN clears it.
                v.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                return false
            }
        }
        return false
    }
}
