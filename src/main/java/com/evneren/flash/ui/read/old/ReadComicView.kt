/*
 * Detects vertical drags that go past either end of the comic blocks view and reports them to
 * overScrollListener. When no mode is set, a move picks mode -1 if the content cannot scroll
 * further down and the finger moves up. It picks mode 1 if the content cannot scroll up and the
 * finger moves down. In mode -1 the upward distance is turned into a progress value and the comic
 * view gets no events. Release or cancel reports the active mode and clears it.
 */
package com.evneren.flash.ui.read.old

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import com.fenvezo.player.comic.adapter.ComicView

class ReadComicView(context: Context) : ComicView(context) {
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        if (!isEnabled) {
            return false
        }
        // While an auto-scroll helper exists, every touch is swallowed and never reaches the comic
        // view.
        if (autoScrollHelper != null) {
            return true
        }

        val action = event.action
        val y = event.rawY
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = y
                lastTouchX = x
                pushProgress = 0.0f
                pushDistance = 0.0f
            }
            MotionEvent.ACTION_MOVE -> {
                if (scrollMode == 0) {
                    val isTopCanScroll = blocksView.canScrollVertically(-1)
                    val isBottomCanScroll = blocksView.canScrollVertically(1)
                    val diff = y - lastTouchY

                    if (!isBottomCanScroll && diff < 0) {
                        // 向上滑动
                        scrollMode = -1
                        overScrollListener?.onOverScrolled(scrollMode)
                    } else if (!isTopCanScroll && diff > 0) {
                        scrollMode = 1
                        overScrollListener?.onOverScrolled(scrollMode)
                    }
                    lastTouchY = y
                } else if (scrollMode == -1) {
                    // Keeps the parent from intercepting, so the rest of the push stays with this
                    // view.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    val diff = y - lastTouchY
                    pushDistance -= diff
                    // The progress divisor is a quarter of the view height. With height 800 the
                    // divisor is 200, so an upward push of 100 pixels gives 0.5. Moving back down
                    // lowers it.
                    pushProgress = pushDistance / (height shr 2)
                    Log.i("ReadComicView", "push distance=$pushDistance, progress=$pushProgress")
                    overScrollListener?.onOverScrollProgress(scrollMode, pushProgress)
                    lastTouchY = y
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                Log.i("ReadComicView", "onInterceptTouchEvent: end")
                if (scrollMode != 0) {
                    overScrollListener?.onOverScrollReleased(scrollMode)
                }
                scrollMode = 0
                pushDistance = 0.0f
            }
        }
        // Mode 1 only reports its start and release; mode -1 also holds the content still by not
        // passing events on.
        if (scrollMode == -1) {
            return true
        }
        // 事件总是视为已消费
        super.dispatchTouchEvent(event)
        return true
    }
}
