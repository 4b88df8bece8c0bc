/*
 * Converts touch events into drag offsets: a down stores the start point, moves are ignored until
 * the finger passes the system touch slop, and from then on each move hands its offset since the
 * previous move to onDrag and is consumed. The nested bounded listener registers itself on a view
 * and applies those offsets to its translation, clamped to an optional rectangle.
 */
package com.evneren.flash.widget

import android.content.Context
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

open class DragTouchListener constructor(private val context: Context) :
    View.OnTouchListener {
    companion object DefaultsHolder
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        v ?: return false
        event ?: return false

        val action = event.action
        // Screen coordinates are used because view-local ones would shift as the dragged view
        // itself moves.
        val currX = event.rawX
        val currY = event.rawY
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = currX
                lastY = currY
                dragging = false
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = currX - lastX
                val dy = currY - lastY

                if(!dragging) {
                    // Squared lengths skip a square root: with a slop of 8, dx 6 and dy 6 give 72
                    // > 64, which starts the drag.
                    if ((dx * dx + dy * dy) > (touchSlop * touchSlop)) {
                        dragging = true
                        // Resetting the reference here keeps the slop distance itself from being
                        // applied to the view.
                        lastY = currY
                        lastX = currX
                    }
                } else {
                    onDrag(event, dx, dy)
                    lastY = currY
                    lastX = currX
                }
                return dragging
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (!dragging && action == MotionEvent.ACTION_UP && !v.isClickable) {
                    v.performClick()
                }
                val result = dragging
                dragging = false
                return result
            }
            else -> {
                return false
            }
        }
    }
    
    /**
     * Does nothing here; subclasses receive screen-pixel offsets since the previous delivered
     * move.
     */
    protected open fun onDrag(event: MotionEvent, dx: Float, dy: Float) {

    }
    
    // Simple implementation for basic drag behavior
    class BoundedDragListener(view:View, private val bounds: RectF?) :
        DragTouchListener(view.context) {
        private val targetView = view
        init {
            targetView.setOnTouchListener(this)
        }

        override fun onDrag(
            event: MotionEvent,
            dx: Float,
            dy: Float
        ) {
            if (bounds == null) {
                targetView.translationX += dx
                targetView.translationY += dy
                return
            } else {
                var newX = targetView.translationX + dx
                var newY = targetView.translationY + dy

                // Bounds are in the parent's coordinates, and left plus translation is where the
                // view is drawn: with bounds.left 0, left 100 and newX -110, the drawn edge -10 is
                // clamped to newX -100.
                if (targetView.left + newX < bounds.left) {
                    newX = bounds.left - targetView.left
                } else if (targetView.left + newX >= bounds.right - targetView.width) {
                    newX = bounds.right - targetView.width - targetView.left
                }

                if (targetView.top + newY < bounds.top) {
                    newY = bounds.top - targetView.top
                } else if (targetView.top + newY >= bounds.bottom - targetView.height) {
                    newY = bounds.bottom - targetView.height - targetView.top
                }

                targetView.translationX = newX
                targetView.translationY = newY
            }
        }
    }
}
