/*
 * A ViewPager that ignores touches while disabled. Once a gesture has moved vertically past the
 * touch slop, it skips the pager's own interception for the rest of that gesture.
 */
package com.evneren.flash.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.viewpager.widget.ViewPager

class FlashViewPager @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null
) : androidx.viewpager.widget.ViewPager(context, attr) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Set by a move past the slop; until the next ACTION_DOWN, onInterceptTouchEvent returns false
     * without asking super.
     */
    private var intercepting = false
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if(!isEnabled) return false
        if(ev == null) {
            return false
        }
        if(ev.action != MotionEvent.ACTION_DOWN && intercepting) {
            return false
        }
        when(ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates of the down point; each move is measured from here, not
                // from the previous move.
                lastX = ev.rawX
                lastY = ev.rawY
                intercepting = false
            }
            MotionEvent.ACTION_MOVE -> {
                val x = Math.abs(ev.rawX - lastX)
                val y = Math.abs(ev.rawY - lastY)
                // Both branches need vertical travel beyond touchSlop. Example: with slop 16, a
                // move 5 right and 20 down sets the flag. The move that sets it still reaches
                // super.
                if(x > touchSlop && x < y) {
                    intercepting = true
                }
                else if (y > touchSlop) {
                    intercepting = true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // A disabled pager also ignores direct touches, so dragging cannot start a page change.
        if(!isEnabled) return false
        return super.onTouchEvent(ev)
    }
}
