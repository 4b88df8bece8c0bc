/*
 * Slides a bottom-anchored content panel in and out over a dimming background, either by animation
 * or by vertical drags. Children added to this frame are redirected into contentLayout, whose
 * translationY holds the state: contentHeight means hidden, 0 means fully shown, and visibleHeight
 * mirrors contentHeight minus that translation. onInterceptTouchEvent uses the drag direction and
 * the inner scrollable child to decide whether to take a gesture. onTouchEvent then follows the
 * finger through performScroll and, on release, picks showContent or animateHide. The view starts
 * locked, so unlock must be called before showContent or dragging has any effect.
 */
package com.evneren.flash.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.view.ScrollingView

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 底栏布局，可以拖拽显示和隐藏
 */
class BottomSheetLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle:Int = 0) : FrameLayout(context,attrs,defStyle) {

    /**
     * Holds every child added through addView; the frame itself only contains this panel, kept at
     * index 0 and aligned to the bottom.
     */
    val contentLayout = LinearLayout(context)

    /**
     * Cached panel height in pixels, used as the full travel distance; refreshed in
     * onFinishInflate and prepareShow, and a value of 0 or less makes show and hide snap without
     * animation.
     */
    private var contentHeight = 0f
    /**
     * Last requested state: set true by showContent and false by animateHide; on release it
     * selects the 0.75 or the 0.1 threshold.
     */
    private var contentShown = false

    private var showAnimator : ObjectAnimator? = null
    private var hideAnimator : ObjectAnimator? = null

    /**
     * Minimum finger travel in pixels before a move counts as a drag.
     */
    private val touchSlop :Int

    /**
     * Raw screen Y of the last processed touch, so moving the panel itself does not shift the
     * measured deltas.
     */
    private var lastTouchY = 0f

    // 是否在内容区域触摸
    private var touchInContent = false
    /**
     * When false, drags that start inside the visible panel are neither claimed nor acted on.
     */
    var allowScrollInCountent = true

    /**
     * 本视图是否锁定
     * - 所谓锁定，就是禁止手动呼出和收回
     * - 调用 unlock 解锁
     */
    var locked = true
        /**
         * Only unlock changes this; while true, showContent returns early and onTouchEvent returns
         * false.
         */
        private set

    /**
     * 内容最大高度，如果为0，那么就是无限制
     */
    var maxContentHeight = 0
        set(value) {
            field = value
            // Re-measures the panel so onMeasure and onLayout apply the new cap.
            contentLayout.requestLayout()
        }

    /**
     * 背景透明度
     *
     * 0.0 ~ 1.0f
     */
    var bgAlpha = 0.3f

    init {
        // The panel is added through super.addView because the overridden addView would nest it
        // inside itself; outside the layout editor the view starts GONE.
        val params = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.BOTTOM
        super.addView(contentLayout, 0, params)
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        contentLayout.orientation = LinearLayout.VERTICAL
        if (!isInEditMode) {
            visibility = View.GONE
        }
    }

    /**
     * Receives shown=true with the animate flag from showContent, and shown=false with
     * notifyListener once hiding finishes.
     */
    var onContentVisibleChangeListener : (( shown:Boolean, notify:Boolean) -> Unit)? = null

    /**
     * 解锁，允许手动拖拽显示和隐藏
     */
    fun unlock() {
        locked = false
        // Makes the view visible, measures the panel, then places it fully below the bottom edge
        // with a transparent background, ready to be dragged up.
        prepareShow()
        performScroll(0f)
    }

    fun showContent(animate: Boolean) {

        if(locked) {
            return
        }

        contentShown = true
        this.visibility = View.VISIBLE

        showAnimator?.cancel()
        // Listeners are stripped before the cancel because cancelling runs onAnimationEnd, which
        // would otherwise apply the hidden state and possibly set the view GONE.
        hideAnimator?.removeAllListeners()
        hideAnimator?.cancel()

        // The listener is told before the animation starts.
        notifyShown(animate)

        if (contentHeight <= 0) {
            contentLayout.translationY = 0f
        } else {
            // Animates from the current translation to 0, so a half-dragged panel continues from
            // where it is; each frame sets the dimming and visibleHeight, e.g. v 100 of 400 gives
            // progress 0.75 and visibleHeight 300.
            val ani = ObjectAnimator.ofFloat(contentLayout, "translationY", 0f)
            ani.interpolator = DecelerateInterpolator()
            ani.addUpdateListener { animation ->
                val v = animation.animatedValue as Float
                updateBackground(1 - v / contentHeight)
                visibleHeight = contentHeight - v
            }
            ani.start()
            setAnimatorShow( ani)
        }
    }

    private fun notifyShown(animate: Boolean) {
        contentShown = true
        onContentVisibleChangeListener?.invoke( true, animate)
    }

    /**
     * @param hideView 动画结束后，是否同时设置为 GONE
     */
    fun animateHide(hideView:Boolean, notifyListener:Boolean) {

        // contentShown is cleared at once, so release thresholds treat the panel as hidden while
        // it slides down.
        contentShown = false
        showAnimator?.cancel()
        hideAnimator?.cancel()

        if (contentHeight <= 0) {
            applyHiddenState( hideView, notifyListener)
            return
        }

        val height = Math.abs(contentHeight - contentLayout.translationY)
        // Slides to contentHeight, fully off the bottom; only the end callback applies the final
        // state and notifies the listener.
        val ani = ObjectAnimator.ofFloat(contentLayout, "translationY", contentHeight)
        ani.addListener(object: Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                applyHiddenState( hideView, notifyListener)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        ani.addUpdateListener { animation ->
            val v = animation.animatedValue as Float
            updateBackground(1 - v / contentHeight)
            visibleHeight = contentHeight - v
        }
        ani.interpolator = DecelerateInterpolator()
        ani.start()
        setAnimatorHide( ani)
    }

    /**
     * Snaps to the hidden position using a freshly computed height, clears the dimming, optionally
     * goes GONE and reports shown=false with notifyListener as the second argument.
     */
    private fun applyHiddenState(hideView: Boolean, notifyListener: Boolean) {
        contentShown = false
        contentLayout.translationY = getContentHeight().toFloat()
        setBackgroundColor(Color.TRANSPARENT)
        if(hideView) {
            visibility = View.GONE
        }
        onContentVisibleChangeListener?.invoke(false, notifyListener)
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Every child, including those inflated from XML, ends up in contentLayout with its index
        // and params.
        contentLayout.addView(child, index, params)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Starts hidden: the panel is pushed down by its own height.
        contentHeight = getContentHeight().toFloat()
        contentLayout.translationY = contentHeight
        var root : ViewGroup = contentLayout
        var scrollAbleChild : View? = null

        // Scans root's children from last to first: a ScrollingView, AbsListView or ScrollView is
        // recorded and ends the search, the first other ViewGroup met becomes the new root and the
        // scan repeats inside it, and a level with neither ends with nothing found. Example: panel
        // [TextView, FrameLayout[ListView]] visits FrameLayout first, descends, then records the
        // ListView.
        fun check(): Boolean {
            for (i in root.childCount - 1 downTo 0) {
                val v = root.getChildAt(i)
                if (v is ScrollingView || v is AbsListView || v is ScrollView) {
                    scrollAbleChild = v
                    return true
                }
                if (v is ViewGroup) {
                    root = v
                    return false
                }
            }
            return true
        }

        // Each pass goes one level deeper until check reports done.
        while (!check()) {

        }

        // Lets canScrollUp and canScrollDown give the inner list priority before the sheet takes a
        // drag.
        scrollableChild = scrollAbleChild
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // A panel measured taller than the cap is laid out again bottom-aligned with exactly
        // maxContentHeight, e.g. measured 900 with cap 600 keeps the bottom and moves the top down
        // by 300.
        if(maxContentHeight>0 && contentLayout.measuredHeight > maxContentHeight) {
            // 最大高度调整
            contentLayout.layout(contentLayout.left, contentLayout.bottom-maxContentHeight, contentLayout.right, contentLayout.bottom)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if(maxContentHeight>0) {
            // Re-measures only the panel with an AT_MOST height no larger than the cap, reusing
            // this view's width spec.
            contentLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(min(maxContentHeight, contentLayout.measuredHeight), MeasureSpec.AT_MOST))
        }
    }

    /**
     * Tries the laid-out height, then the layout params height, then measures the whole view at
     * screen size; the result is capped at maxContentHeight when that is positive. Before the
     * first layout with WRAP_CONTENT, height is 0 and the params height is negative, so the
     * measuring branch runs.
     */
    fun getContentHeight() : Int {
        var h =contentLayout.height
        if(h<=0) {
            h = contentLayout.layoutParams.height
        }
        if (h <=0) {
            val width = resources.displayMetrics.widthPixels
            val height = resources.displayMetrics.heightPixels
            // This also sets this view's own measured size to the screen size.
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            h = contentLayout.measuredHeight
        }
        if(h > maxContentHeight && maxContentHeight > 0) {
            h = maxContentHeight
        }
        return h
    }


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Created on each DOWN that reaches onTouchEvent and read on release; while it is null,
     * velocity counts as 0.
     */
    private var velocityTracker : VelocityTracker? = null

    /**
     * Innermost scrollable descendant found in onFinishInflate, or null if none.
     */
    private var scrollableChild : View?  = null

    private var scrollDirection = 0 // 1向下 -1向上

    /**
     * True when the inner list can still scroll to reveal content further down; false without a
     * scrollable child.
     */
    private fun canScrollDown() : Boolean {
        return scrollableChild?.canScrollVertically(1)?:false
    }

    private fun canScrollUp() : Boolean {
        return scrollableChild?.canScrollVertically(-1)?:false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {

        ev ?: return super.onInterceptTouchEvent(ev)

        if (!isEnabled)
            return super.onInterceptTouchEvent(ev)

        val action = ev.action

        val currentY = ev.rawY

        // MotionEvent.actionToString needs API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            Log.i(TAG, "onInterceptTouchEvent:" + MotionEvent.actionToString(action) + " " + height + ", " + contentHeight)
        }

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // The touch is inside the panel when it falls below the panel's visible top, which
                // is the view height minus getContentHeight plus translationY. Example: height
                // 1000 and a 400 panel shifted by 100 show 300, so y greater than 700 is inside.
                touchInContent = ev.y > (this@BottomSheetLayout.height - (getContentHeight() - contentLayout.translationY))
                lastTouchY = currentY
            }
            MotionEvent.ACTION_MOVE->{

                // Drags that start in the panel while scrolling there is disallowed are never
                // claimed.
                if(touchInContent && !allowScrollInCountent) {

                } else {

                    val canDown = canScrollDown()
                    val canUp = canScrollUp()

                    // A down-drag past the slop claims the gesture only when the inner list is
                    // already at its top.
                    if(currentY - lastTouchY > touchSlop) {
                        // 隐藏，下拉
                        // 触顶，也就是说，已经不能向上，如果内部表面是可以向上滑动的，那么就不要获取滚动请求
                        if(!canUp)
                            scrollDirection = 1
                    } else if(currentY - lastTouchY < -touchSlop) {
                        // 显示，上拉
                        // 触底
                        if(visibleHeight < contentHeight && !canDown) {
                            // An up-drag is claimed only while the panel is not fully shown and
                            // the inner list cannot scroll further down.
                            scrollDirection = -1
                        }
                    }
                }
            }
            else -> {}
        }
        // Returning true takes the rest of the gesture from the child; scrollDirection is cleared
        // only on release in onTouchEvent.
        return scrollDirection != 0
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {

        event ?: return super.onTouchEvent( event)

        if (!isEnabled) {
            return super.onTouchEvent( event)
        }

        // A locked sheet declines the events and does not move.
        if (locked) {
            return false
        }
        val action = event.action

        val currentY = event.rawY

        if (Build.VERSION.SDK_INT >= 19) {
            Log.i(TAG, "onTouchEvent:" + MotionEvent.actionToString(action) + " " + touchInContent)
        }
        // Drags that start inside the panel while scrolling there is disallowed are consumed
        // without moving anything.
        if (touchInContent && !allowScrollInCountent) {
            return true
        }
        velocityTracker?.addMovement(event)
        when (action) {

            MotionEvent.ACTION_DOWN -> {
                // Grabbing the sheet stops any running animation so the finger takes over from the
                // current position.
                hideAnimator?.cancel()
                showAnimator?.cancel()
                velocityTracker?.recycle()
                velocityTracker = VelocityTracker.obtain()
                Log.i(TAG, "onTouchEvent: down")
            }
            MotionEvent.ACTION_MOVE -> {
                Log.i(TAG, "onTouchEvent: move")
                when (scrollDirection) {

                    // Reached when no direction was set during interception: slop travel picks the
                    // direction, re-bases lastTouchY and syncs visibleHeight with the current
                    // translation.
                    0 -> {

                        val old = lastTouchY
                        if (currentY - old > touchSlop) {
                            scrollDirection = 1
                            lastTouchY = currentY
                            prepareShow()
                        } else if (currentY - old < -touchSlop) {
                            scrollDirection = -1
                            lastTouchY = currentY
                            prepareShow()
                        }
                    }

                    -1, 1 -> {
                        // Finger movement changes visibleHeight directly, and moving down shrinks
                        // it: a fully shown 400 panel dragged 100 px down gives visibleHeight 300,
                        // progress 0.75 and translationY 100. visibleHeight itself is not clamped;
                        // only the applied progress is.
                        val dy = currentY - lastTouchY
                        visibleHeight -= dy
                        val progress = visibleHeight / contentHeight
                        performScroll( progress)
                        lastTouchY = currentY
                    }
                    else -> {

                    }
                }
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                Log.i(TAG, "onTouchEvent: up: isContentShow=$contentShown")
                if (scrollDirection != 0) {
                    // Velocity is in pixels per second, limited in magnitude to the view height.
                    velocityTracker?.computeCurrentVelocity(1000, height.toFloat())
                    val yVel = velocityTracker?.yVelocity?:0f
                    // A fling faster than one panel height per second decides on its own: upward
                    // (negative) shows, downward hides.
                    if (yVel < -contentHeight) {
                        showContent(true)
                    } else if (yVel > contentHeight) {
                        hideByDismissFlag()
                    } else {
                        // Otherwise position decides: a shown panel stays open only above 75%
                        // visible, and a hidden one opens once more than 10% is visible. Example:
                        // panel 400 with visibleHeight 200 gives p 0.5, which hides it if it was
                        // shown and opens it if it was hidden.
                        val p = visibleHeight / contentHeight
                        if (contentShown) {
                            if(p > 0.75f) {
                                showContent(true)
                            } else {
                                hideByDismissFlag()
                            }
                        } else {
                            if(p > 0.1f) {
                                showContent(true)
                            } else {
                                hideByDismissFlag()
                            }
                        }
                    }
                } else {
                    // A release without any drag, such as a tap that reached this view, hides the
                    // sheet.
                    hideByDismissFlag()
                }

                scrollDirection = 0
            }
            else -> {

            }
        }


        // Every event is consumed so the rest of the gesture keeps arriving here.
        return true
    }

    /**
     * Hides with listener notification and goes GONE afterwards only when dismissOnHide is set.
     */
    private fun hideByDismissFlag() {
        animateHide( dismissOnHide, true)
    }

    /**
     * 准备显示，挥动时候触发
     */
    private fun prepareShow() {
        visibility = View.VISIBLE
        contentHeight = getContentHeight().toFloat()
        // The shown part is derived from the current translation, so drags continue from wherever
        // an animation or earlier drag left the panel.
        visibleHeight = contentHeight - contentLayout.translationY
    }

    /**
     * Positions the panel for progress 0 (hidden) to 1 (shown), clamped; e.g. 0.25 on a 400 px
     * panel gives translationY 300 and a quarter of bgAlpha.
     */
    fun performScroll(progress: Float) {
        Log.i(TAG, "performScroll:$progress")

        val yPer = 1.0f - clamp(progress)
        contentLayout.translationY = contentHeight * yPer
        updateBackground(progress)
    }

    private fun updateBackground(progress: Float) {
        // Black with alpha bgAlpha times 255 times progress, rounded; the default 0.3 at full
        // progress gives 77.
        setBackgroundColor(Color.argb((bgAlpha * 255f * clamp(progress)).roundToInt(), 0, 0, 0))
    }

    private fun setAnimatorShow(animator: ObjectAnimator?) {
        // Drops the callbacks of the animator being replaced, so a stale one can no longer change
        // visibleHeight or the dimming.
        if (showAnimator != animator) {
            showAnimator?.removeAllListeners()
            showAnimator?.removeAllUpdateListeners()
        }
        showAnimator = animator
    }

    private fun setAnimatorHide(animator: ObjectAnimator?) {
        // Drops the callbacks of the animator being replaced, so a stale one can no longer change
        // the dimming or apply the hidden state.
        if (hideAnimator != animator) {
            hideAnimator?.removeAllListeners()
            hideAnimator?.removeAllUpdateListeners()
        }
        hideAnimator = animator
    }

    private var visibleHeight = 0f                  // 显示高度

    /**
     * When true, a hide triggered by touch also sets the view GONE at the end.
     */
    var dismissOnHide = false

    companion object {
        private const val TAG = "BottomSheetLayout"

        private fun clamp(progress:Float) : Float {
            if (progress < 0) {
                return 0f
            } else if (progress > 1f) {
                return 1f
            }
            return progress
        }
    }
}
