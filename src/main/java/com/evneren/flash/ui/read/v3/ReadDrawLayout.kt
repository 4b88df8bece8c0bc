/*
 * Hosts one reader page and lets the user drag its content, then animates it to the next page, to
 * the previous page or back to rest, reporting through three listeners. A small state machine
 * drives this. Touch handlers move from IDLE to DRAGGING once the finger passes the touch slop. A
 * release either snaps directly (SNAPPING) or first flings (SETTLING), and computeScroll advances
 * the Scroller until the state returns to IDLE. Mostly vertical moves that the child can still
 * scroll are left to the child.
 */
package com.evneren.flash.ui.read.v3

import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.Scroller
import cn.almenex.common.utils.Logger
import com.google.android.material.math.MathUtils
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.roundToInt

class ReadDrawLayout @JvmOverloads constructor(
        context: Context
) : FrameLayout(context, null, 0) {
    private val scroller = Scroller(context)

    private var velocityTracker: VelocityTracker? = null

    /**
     * Velocities are in pixels per second, and the cap is a fifth of the system maximum, so fast
     * swipes give short flings.
     */
    private val minFlingVelocity: Float
    private val maxFlingVelocity: Float

    /**
     * Holds IDLE, DRAGGING, SETTLING or SNAPPING, or -1, which dispatchTouchEvent sets to block
     * dragging until the next ACTION_DOWN.
     */
    private var state = IDLE
    /**
     * True when the drag began mostly downward; then only scrollY follows the finger, and settle
     * always animates back.
     */
    private var isVertical = false
    private var lastTouchY = 0F
    private var lastTouchX = 0F
    private val touchSlop: Int

    /**
     * When true, a short drag whose fling would land past three quarters of the width goes back
     * instead of switching.
     */
    var speedLimited: Boolean = false

    private val isDragging: Boolean
        get() = state == DRAGGING

    init {
        val config = ViewConfiguration.get(context)
        minFlingVelocity = config.scaledMinimumFlingVelocity.toFloat()
        maxFlingVelocity = config.scaledMaximumFlingVelocity / 5f
        // Halving the default friction lets flings run further.
        scroller.setFriction(ViewConfiguration.getScrollFriction() / 2)
        touchSlop = config.scaledTouchSlop

    }

    private fun ensureVelocityTracker() {
        if (velocityTracker == null) {
            setVelocityTracker(VelocityTracker.obtain())
        }
    }

    /**
     * Recycles the old tracker before replacing it; passing null just releases it.
     */
    private fun setVelocityTracker(tracker: VelocityTracker?) {
        if (velocityTracker == tracker) return
        velocityTracker?.recycle()
        velocityTracker = tracker
    }

    /**
     * The start listener gets 1 for a rightward finger move and -1 otherwise, and can veto the
     * drag by returning false; the end listener gets 1 for previous, -1 for next and 0 for back.
     */
    var onScrollStartListener: ((ReadDrawLayout, Int) -> Boolean)? = null
    var onScrollListener: ((ReadDrawLayout, Int, Int, Boolean) -> Unit)? = null
    var onScrollEndListener: ((ReadDrawLayout, Int) -> Unit)? = null
    /**
     * With a width of 1000, the switch threshold is 230 pixels of scroll.
     */
    val switchSlopPercent = 0.23f

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Scrolls made while IDLE or while detached are not reported.
        parent ?: return
        if (state == IDLE) return
        onScrollListener?.invoke(this, l, t, shouldSwitch())
    }

    /**
     * True when the horizontal offset exceeds the slop fraction or outweighs the vertical one.
     * Because atan2 stays within -180..180, the three ranges cover exactly the angles within 45
     * degrees of the x axis; scrollX 300 and scrollY 100 give about -161.6, which falls inside the
     * last range.
     */
    private fun shouldSwitch(): Boolean {
        val angle = (atan2(-scrollY.toFloat(), -scrollX.toFloat()) * 180 / Math.PI)
        Logger.debug(TAG, "shouldSwitch:angle = $angle")
        val inAngle = angle > -45 && angle < 45
        val backAngle = angle > 135 && angle < 225
        val backAngle2 = angle > -225 && angle < -135
        return abs(scrollX) > width * switchSlopPercent || inAngle || backAngle || backAngle2
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return super.onInterceptTouchEvent(ev)
        val action = ev.actionMasked
        val x = ev.rawX
        val y = ev.rawY
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = x
                lastTouchY = y
                ensureVelocityTracker()
                velocityTracker?.addMovement(ev)
                // Refreshes isFinished, so a DOWN during a running animation is caught as DRAGGING
                // and intercepted at once.
                scroller.computeScrollOffset()
                state = if (scroller.isFinished) IDLE else DRAGGING
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isDragging && tryStartDrag(x, y)) {
                    ensureVelocityTracker()
                    velocityTracker?.addMovement(ev)
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                setVelocityTracker(null)
                state = if (isDragging) SNAPPING else IDLE
            }
        }
        return isDragging
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return super.dispatchTouchEvent(ev)
        if (!isEnabled) return false
        // While snapping, every event is swallowed, so the animation cannot be interrupted or
        // reach the child.
        if (state == SNAPPING) return true
        val action = ev.actionMasked
        val x = ev.rawX
        val y = ev.rawY
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = x
                lastTouchY = y
            }
            MotionEvent.ACTION_MOVE -> {
                Logger.debug(TAG, "disTouchEvent:state=$state")
                if (state == IDLE) {
                    val dx = x - lastTouchX
                    val dy = y - lastTouchY
                    val dis = MathUtils.dist(lastTouchX, lastTouchY, x, y)
                    // Once past the slop, a mostly vertical move that the child can still scroll
                    // in that direction is left to the child for the rest of the gesture.
                    if (dis >= touchSlop) {
                        val div = abs(dx) < abs(dy)
                        val child = getChildAt(0) ?: return super.dispatchTouchEvent(ev)
                        //竖向滑动且子View还能继续滚动时，交给子View处理
                        if (div && child.canScrollVertically(-dy.toInt())) {
                            // 此次touch事件忽略到下次重新开始
                            state = -1
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Accepts a drag once the finger passes the touch slop and the start listener, if set, does
     * not veto it.
     */
    private fun tryStartDrag(x: Float, y: Float): Boolean {
        if (state == -1) return false
        val scrollX = x - lastTouchX
        val scrollY = y - lastTouchY
        if (MathUtils.dist(lastTouchX, lastTouchY, x, y) > touchSlop) {
            val direction = if (scrollX > 0) 1 else -1
            if (onScrollStartListener?.invoke(this, direction) == false) return false
            // Screen y grows downward, so 45..135 means a mostly downward move; dx 10 and dy 30
            // give about 71.6, while upward moves stay horizontal drags.
            val angle = (atan2(scrollY.toDouble(), scrollX.toDouble()) * 180.0 / Math.PI)
            isVertical = angle > 45 && angle < 135
            state = DRAGGING
            // Reset here so the first scroll step does not jump by the slop distance.
            lastTouchX = x
            lastTouchY = y
            return true
        }
        return false
    }

    /**
     * Copies the Scroller position each frame, ignoring x for vertical drags. When the Scroller is
     * done, a fling (SETTLING) is followed by settle, and a snap ends in IDLE with scrollY
     * cleared.
     */
    override fun computeScroll() {
        if (state != SETTLING && state != SNAPPING) return
        if (scroller.computeScrollOffset()) {
            val oldX = scrollX
            val oldY = scrollY
            val x = scroller.currX
            val y = scroller.currY
            if (oldX != x || oldY != y) {
                if (isVertical) {
                    scrollTo(0, y)
                } else {
                    scrollTo(x, y)
                }
            }
            invalidate()
        } else if (state == SETTLING) {
            settle(scrollX)
        } else {
            state = IDLE
            scrollY = 0
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return false
        val action = ev.actionMasked
        val x = ev.rawX
        val y = ev.rawY
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // A tap during an animation stops it and resumes dragging from the current offset.
                if (!scroller.isFinished) state = DRAGGING
                if (isDragging) {
                    parent.requestDisallowInterceptTouchEvent(true)
                    scroller.abortAnimation()
                    lastTouchX = x
                    lastTouchY = y
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    velocityTracker?.addMovement(ev)
                    val scrollX = x - lastTouchX
                    val scrollY = y - lastTouchY
                    // Content moves opposite to the finger, so dragging right makes scrollX
                    // negative.
                    if (isVertical) scrollBy(0, -scrollY.toInt())
                    else scrollBy(-scrollX.toInt(), -scrollY.toInt())
                    lastTouchX = x
                    lastTouchY = y
                } else {
                    if (tryStartDrag(x, y)) {
                        ensureVelocityTracker()
                        velocityTracker?.addMovement(ev)
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> if (isDragging) {
                velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity)
                val vx = velocityTracker?.xVelocity?.toInt() ?: 0
                val vy = velocityTracker?.yVelocity?.toInt() ?: 0
                Logger.debug(TAG, "fling:vx=$vx, vy=$vy")
                // Slow releases settle at the current offset.
                if (abs(vy) < minFlingVelocity && abs(vx) < minFlingVelocity) {
                    settle(scrollX)
                } else {
                    state = SETTLING
                    // The fling only projects an end point: aborting it jumps currX and currY to
                    // that end, and settle then decides from the projected x.
                    scroller.fling(scrollX, scrollY, -vx / 2, -vy / 2,
                            -width, width, -height, height)
                    scroller.abortAnimation()
                    val scroll = Math.abs(scrollX)
                    // settle(0) meets neither threshold, so such a throw animates back.
                    if (speedLimited && scroll < switchSlopPercent * width && Math.abs(scroller.currX) > width * 0.75f) {
                        val y1 = scroller.currY
                        settle(0)
                    } else {
                        val x1 = scroller.currX
                        val y1 = scroller.currY
                        settle(x1)
                    }
                    invalidate()
                }
                setVelocityTracker(null)
            } else {
                state = IDLE
            }
        }
        return true
    }

    /**
     * Picks the target from the given x, while shouldSwitch reads the current offset. With width
     * 1000, x -300 goes to the previous page, 300 to the next and 100 back; vertical drags always
     * go back.
     */
    private fun settle(scrollX: Int) {
        state = SNAPPING
        if (!isVertical && shouldSwitch()) {
            when {
                scrollX < -width * switchSlopPercent -> {
                    animateToPrevious()
                }
                scrollX > width * switchSlopPercent -> {
                    animateToNext()
                }
                else -> animateBack()
            }
        } else {
            animateBack()
        }
    }

    /**
     * Keeps the drag's slope so the page leaves along the same line: scrollX 200, scrollY 50 and x
     * 1000 give 250, and zero on either axis gives 0.
     */
    private fun scaledY(x: Int): Int {
        if (scrollX == 0 || scrollY == 0) return 0
        val percent = scrollY.toFloat() / scrollX
        return (x * percent).roundToInt()
    }

    private fun animateToNext() {
        scroller.startScroll(scrollX, scrollY, width - scrollX, scaledY(width) - scrollY, DURING)
        invalidate()
        // The end listener fires as the animation starts, not when it finishes.
        notifyScrollEnd(-1)
    }

    private fun animateToPrevious() {
        scroller.startScroll(scrollX, scrollY, -width - scrollX, scaledY(-width) - scrollY, DURING)
        invalidate()
        notifyScrollEnd(1)
    }

    private fun animateBack() {
        // Runs for the Scroller's default duration rather than DURING.
        scroller.startScroll(scrollX, scrollY, -scrollX, -scrollY)
        invalidate()
        notifyScrollEnd(0)
    }

    private fun notifyScrollEnd(direction: Int) {
        onScrollEndListener?.invoke(this, direction)
    }

    companion object {
        private const val IDLE = 0
        private const val DRAGGING = 1
        private const val SETTLING = 2
        private const val SNAPPING = 3
        private const val TAG = "ReadDrawLayout"
        /**
         * Page-switch animation length in milliseconds.
         */
        private const val DURING = 350
    }
}
