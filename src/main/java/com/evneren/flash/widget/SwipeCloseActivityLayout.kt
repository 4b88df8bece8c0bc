/*
 * A FrameLayout that finishes its host Activity when the user drags right from near the left edge.
 * onInterceptTouchEvent records the down position and starts a VelocityTracker, and takes over the
 * gesture once a move from the left tenth of the screen passes touch slop. onTouchEvent then adds
 * up the drag offset and translates the view. On up or cancel, settle either slides the view out
 * and finishes, or restores it, based on offset and velocity. On API 26 translation is skipped and
 * only a fast fling finishes, using a window animation; the context must be an Activity.
 */
package com.evneren.flash.widget

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.evneren.flash.R

class SwipeCloseActivityLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val touchSlop: Int
    private var isDragging = false
    /**
     * Running horizontal drag distance in pixels since the drag began; it can go negative, but the
     * translation is clamped at 0.
     */
    private var offset = 0f
    private var velocityTracker: VelocityTracker? = null
    /**
     * Replaced in init by a tenth of the screen width; settle also uses it as a leftward velocity
     * limit.
     */
    private var edgeWidth = 10f
    private var downX = 0f
    private var lastX = 0f
    private val useTranslation: Boolean
    companion object {

        /**
         * finish comes before overridePendingTransition; with withAnim the exit uses
         * slide_out_right, otherwise no window animation runs because the view has already slid
         * away.
         */
        private fun finishActivity(activity: Activity, withAnim: Boolean) {
            activity.finish()
            if (withAnim) {
                activity.overridePendingTransition(0, R.anim.slide_out_right)
            } else {
                activity.overridePendingTransition(0, 0)
            }
        }
    }

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        edgeWidth = resources.displayMetrics.widthPixels / 10f
        // Translation is turned off only on API 26 exactly.
        useTranslation = Build.VERSION.SDK_INT != Build.VERSION_CODES.O
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns isDragging, so a down is never intercepted and children still get taps. With a 1080
     * px screen (edgeWidth 108), a down at x=50 followed by a rightward move past slop starts a
     * drag; a down at x=200 never does.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return false
        if (!this.isEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val ox = ev.rawX - downX
                velocityTracker?.addMovement(ev)
                if (downX < edgeWidth && ox > touchSlop) {
                    isDragging = true
                    // Deltas in onTouchEvent start from here, so the slop distance is not added to
                    // offset.
                    lastX = ev.rawX
                }
            }
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(ev)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // settle returns at once unless a drag had started.
                settle(offset)
            }
        }
        return isDragging
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return false
        if (!this.isEnabled) {
            // Passing 0 as the offset means only velocity could still trigger a slide-out.
            if (isDragging) settle(0f)
            return false
        }
        if (!isDragging) return false
        velocityTracker?.addMovement(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val changedX = ev.rawX - lastX
                offset += changedX
                lastX = ev.rawX
                if (useTranslation) {
                    // Dragging back left past the start keeps the view at 0 instead of moving it
                    // left.
                    translationX = Math.max(0f, offset)
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                settle(offset)
            }
        }
        return true
    }

    private fun settle(offset: Float) {
        if (!this.isDragging) return
        // Velocity is in pixels per second, capped at twice the width, and read for pointer id 0.
        velocityTracker?.computeCurrentVelocity(1000, width * 2f)
        val xVelocity = velocityTracker?.getXVelocity(0) ?: 0f
        if (useTranslation) {
            // Slides out unless flinging left faster than edgeWidth, and only when offset passes a
            // quarter of the width or rightward speed passes a tenth of it. For width 1080: offset
            // 300 > 270 at 0 velocity gives 250 ms; at 2000 px/s, (1080-300)/2000 is below 300, so
            // 300 ms.
            if (xVelocity > -edgeWidth && (offset > width / 4 || xVelocity > width / 10)) {
                var speed = 250f
                if (xVelocity != 0f) {
                    speed = Math.max((width - offset) / xVelocity, 300f)
                }
                slideOut(speed.toLong())
            } else {
                restore()
            }
        } else if (xVelocity > width / 10) {
            slideOut(0)
        }
        // Cleared so the next down starts a new tracker and drag.
        velocityTracker?.recycle()
        velocityTracker = null
        this.isDragging = false
        downX = 0f
    }

    private fun slideOut(speed: Long) {
        // Offset is set to the full width so the animation moves the view fully off the right edge
        // before the activity finishes in the end action.
        offset = width.toFloat()
        if (useTranslation) {
            this.animate().translationX(offset).setDuration(speed).withEndAction {
                finishActivity(context as Activity, false)
            }.start()
        } else {
            finishActivity(context as Activity, true)
        }
    }

    private fun restore() {
        this.offset = 0f
        if (useTranslation) {
            this.animate().translationX(offset).setDuration(200).start()
        }
    }
}
