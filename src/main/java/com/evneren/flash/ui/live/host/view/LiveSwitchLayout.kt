/*
 * Switches between streamers by vertical swipes, moving its own content with scrollY: a
 * TOP-gravity child waits above the view and a BOTTOM-gravity child waits below it.
 * onInterceptTouchEvent takes over a drag only when the list under the finger can scroll no
 * further that way, and replays a down into the GestureDetector, whose onScroll moves scrollY
 * through dragBy. onScrollChanged keeps the crossed-threshold flags and fires the will-scroll
 * callbacks. On release, onTouchEvent animates scrollY to ±height to commit or back to 0, and
 * snapBack fades the revealed child out and resets the flags and scrollY.
 */
package com.evneren.flash.ui.live.host.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import androidx.core.view.NestedScrollingChild
import androidx.core.view.isVisible
import cn.almenex.common.utils.Interpolators
import cn.almenex.common.utils.Logger
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * 直播间上下滑动切换主播用的视图
 */
class LiveSwitchLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** 是否可以下滑到下一个主播 */
    var canScrollToNext = false

    /** 是否可以上滑到上一个主播 */
    var canScrollToPrev = false

    /** 下滑到下一个主播布局即将显示回调 */
    var onWillScrollToNext: ((Boolean) -> Unit)? = null

    /** 上滑到上一个主播布局即将显示回调 */
    var onWillScrollToPrev: ((Boolean) -> Unit)? = null

    /** 下滑到下一个主播回调 */
    var onScrollToNext: (() -> Unit)? = null

    /** 上滑到上一个主播回调 */
    var onScrollToPrev: (() -> Unit)? = null

    /** 滑动重置回调 */
    var onScrollReset: (() -> Unit)? = null

    /** 当前滑动距离 */
    private var scrollOffset = 0f

    /** 是否正在重置滑动状态 */
    private var resetting = false

    /** 中间布局 */
    private var centerView: View? = null

    /** 尺寸改变回调 */
    var onSizeChangedCallback : ((Int, Int, Int, Int) -> Unit)? = null

    /** 上次触摸Y */
    private var lastTouchY = 0f
    /** 是否拦截子View的事件 */
    var intercept = false
    /** 拦截后用于处理滚动事件的VIew */
    private var scrollTargetView: View? = null
    /**
     * Set while scrollY is past height/6 toward next (positive) or prev (negative).
     * onScrollChanged updates them only while the matching canScrollTo flag is on, and snapBack
     * clears them.
     */
    private var scrolledToNext = false
    private var scrolledToPrev = false

    /**
     * Pixels a move must exceed, measured from the raw Y of the down, before the drag may be taken
     * over.
     */
    private val touchSlop : Int

    /**
     * 手势管理器监听
     */
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // distanceY is the previous Y minus the current Y, so a finger moving up gives a
            // positive value and raises scrollY toward the BOTTOM child.
            dragBy(distanceY)
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            Logger.debug("LiveSwitchLayout", "onFling:vy=$velocityY")
            scrollOffset = scrollOffset

            // Returning the default result leaves the choice of whether to switch to the up/cancel
            // handling in onTouchEvent.
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        /**
         * 手势按下时回调
         */
        override fun onDown(e: MotionEvent?): Boolean {
            scrollOffset = 0f
            performClick()
            // Returns false while a snapBack fade runs or with both directions disabled, so a down
            // delivered straight to onTouchEvent is reported as unhandled.
            return !resetting && (scrollNextEnabled || scrollPrevEnabled)
        }
    }

    /** 手势管理器 */
    private val gestureDetector = GestureDetector(context, gestureListener)

    /** 是否使能下滑到下一个主播操作 */
    var scrollNextEnabled = false

    /** 是否使能上滑到上一个主播操作 */
    var scrollPrevEnabled = false

    init {
        // Both directions start enabled even though the fields are declared false.
        scrollNextEnabled = true
        scrollPrevEnabled = true

        val viewConfiguration = ViewConfiguration.get(context)
        this.touchSlop = viewConfiguration.scaledTouchSlop
    }

    /** 下滑最小距离 */
    private fun getScrollSwitchMinDistance() = height / 6

    /** 滑动动画 */
    var scrollAnimator : ObjectAnimator? = null
        private set

    /**
     * Strips the previous animator's listeners and target before replacing it; it does not cancel
     * it. The early return keeps an animator from clearing itself.
     */
    private fun updateScrollAnimator(animator: ObjectAnimator?) {
        if (scrollAnimator == animator) {
            return
        }
        scrollAnimator?.let {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.target = null
        }
        scrollAnimator = animator
    }

    /** 反弹监听 */
    class SnapBackListener(private val layout: LiveSwitchLayout) : Animator.AnimatorListener {
        /**
         * Calls snapBack once the attached animation ends; repeat, cancel and start are ignored.
         */
        override fun onAnimationEnd(animator: Animator) {
            layout.snapBack()
        }

        override fun onAnimationRepeat(animator: Animator) {
        }

        override fun onAnimationCancel(animator: Animator) {
        }

        override fun onAnimationStart(animator: Animator) {
        }
    }

    private fun setResetting(resetting: Boolean) {
        // Requests a layout only on a change, because onLayout stacks the TOP and BOTTOM children
        // over the content while resetting.
        if (this.resetting == resetting) return
        this.resetting = resetting
        requestLayout()
    }
    private fun getToNextLayout(): View?  {
        // Returns the first child whose gravity is exactly Gravity.BOTTOM; a combined gravity such
        // as BOTTOM|CENTER_HORIZONTAL does not match.
        val count = childCount
        for (i in 0 until count) {
            val childAt = getChildAt(i)
            val params = childAt.layoutParams as LayoutParams
            if (params.gravity == Gravity.BOTTOM) {
                return childAt
            }
        }
        return null
    }
    private fun getToPrevLayout(): View? {
        // Same search as getToNextLayout, for gravity exactly Gravity.TOP.
        val count = childCount
        for (i in 0 until count) {
            val childAt = getChildAt(i)
            val params = childAt.layoutParams as LayoutParams
            if (params.gravity == Gravity.TOP) {
                return childAt
            }
        }
        return null
    }

    /**
     * 尺寸改变时回调
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        onSizeChangedCallback?.invoke(w,h,oldw,oldh)
    }

    /**
     * 布局回调
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Not resetting: a TOP child ends bottomMargin above the top edge and a BOTTOM child
        // starts topMargin below the bottom edge. With height 1920 and no margins, the BOTTOM
        // child spans 1920..3840, which scrollY = 1920 brings into view. All other children sit at
        // their left/top margins.
        val bottom = b - t
        val count = childCount
        for (i in 0 until count) {
            val childAt = getChildAt(i)
            val layoutParams = childAt.layoutParams as LayoutParams
            val gravity = layoutParams.gravity
            // -1 is FrameLayout's unspecified gravity, so a child with no gravity becomes
            // centerView.
            if (gravity == -1) {
                centerView = childAt
            }
            if (gravity == Gravity.TOP && !resetting) {
                childAt.layout(
                    layoutParams.leftMargin,
                    -childAt.measuredHeight - layoutParams.bottomMargin,
                    layoutParams.leftMargin + childAt.measuredWidth,
                    -layoutParams.bottomMargin
                )
            } else if (gravity == Gravity.BOTTOM && !resetting) {
                childAt.layout(
                    layoutParams.leftMargin,
                    bottom + layoutParams.topMargin,
                    layoutParams.leftMargin + childAt.measuredWidth,
                    bottom + layoutParams.topMargin + childAt.measuredHeight
                )
            } else {
                childAt.layout(
                    layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.leftMargin + childAt.measuredWidth,
                    layoutParams.topMargin + childAt.measuredHeight
                )
            }
        }
    }

    /**
     * 事件分发处理滚最小处理
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }
        val actionMasked = event.action
        val rawY = event.rawY
        // On down, walk from the topmost child under the finger into nested groups until an
        // AbsListView or NestedScrollingChild is hit. Without such a list under the finger, the down is declined and
        // later moves are judged against the previous target.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            // Cleared first. When no list is found, later moves test a null target; the == false
            // checks are then false and nothing is intercepted.
            scrollTargetView = null
            var rootView: ViewGroup = this
            var lastTouchX = event.x.toInt()
            var lastTouchY = event.y.toInt()

            var listView : View? = null
            ViewLoop@ while (true) {
                val rect = Rect()
                var child : View?  = null
                // Scans from the last child, which is drawn on top, for the first visible, enabled
                // child whose hit rect holds the point in the current parent's coordinates.
                for (i in rootView.childCount - 1 downTo 0) {
                    child = rootView.getChildAt(i)
                    if (child.visibility == View.VISIBLE && child.isEnabled) {
                        child.getHitRect(rect)
                        if (rect.contains(lastTouchX, lastTouchY)) {
                            break
                        }
                    }
                    child = null
                }
                child ?: return false
                // A plain View under the finger leaves listView null, so the down returns false
                // below.
                if (child is ViewGroup) {
                    if (child is AbsListView || child is NestedScrollingChild) {
                        listView = child
                    } else {
                        rootView = child
                        // Moves the point into the child's coordinates by its x/y, which include
                        // translation but not scrolling.
                        lastTouchX -= rootView.x.toInt()
                        lastTouchY -= rootView.y.toInt()
                        continue@ViewLoop
                    }
                }
                scrollTargetView = listView ?: return false
                // Stores the raw screen Y of the down in the field; the local lastTouchY holds
                // only view coordinates.
                this.lastTouchY = rawY
                break@ViewLoop
            }
            intercept = false
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            if (!intercept) {
                val deltaY = rawY - lastTouchY
                if (Math.abs(deltaY) > touchSlop) {
                    // Moving up is taken only when the list is at its bottom, and moving down only
                    // when it is at its top, so the list scrolls normally until it runs out.
                    if (deltaY < 0) {
                        intercept = scrollTargetView?.canScrollVertically(1) == false
                    } else if (deltaY > 0) {
                        intercept = scrollTargetView?.canScrollVertically(-1) == false
                    }
                }
                if (intercept) {
                    // The detector has not seen this gesture, so a copy of the move relabelled
                    // ACTION_DOWN starts its tracking at the current point; this also runs onDown.
                    val obtain = MotionEvent.obtain(event)
                    obtain.action = MotionEvent.ACTION_DOWN
                    gestureDetector.onTouchEvent(obtain)
                    // Until the layout takes over, the slop is measured against the down, so a slow
                    // drag adds up.
                    lastTouchY = rawY
                }
            }
        } else if (actionMasked == MotionEvent.ACTION_UP) {
            intercept = false
        } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
            intercept = false
        }
        return intercept
    }

    /**
     * 事件分发处理，滚动处理
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }

        val actionMasked = event.action
        // Every event goes through the detector first, so during moves onScroll drags before the
        // release logic below runs.
        val e = gestureDetector.onTouchEvent(event)

        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            // Detaches the previous animator's listeners, so only the animator started below can
            // fire onScrollToNext or onScrollToPrev.
            updateScrollAnimator(null)

            intercept = false

            if (scrollY == 0) {
                return e || intercept
            }
            // With height 1920 this is 480, while the crossing in onScrollChanged is at 320.
            // scrollOffset is set to 0 in onDown, and each commit branch also needs its crossed
            // flag.
            val picThreshold = height / 4
            if (scrolledToNext && scrollOffset < picThreshold) {
                // Commits to next: scrolls a full height in 300 ms so the BOTTOM child fills the
                // view, then calls onScrollToNext. Each animation step goes through setScrollY and
                // onScrollChanged.
                val animator = ObjectAnimator.ofInt(this, "scrollY", height)
                animator.duration = 300
                animator.interpolator = Interpolators.linear
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        updateScrollAnimator(null)
                        onScrollToNext?.invoke()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }
                })
                animator.start()
                updateScrollAnimator(animator)

                return e || intercept
            }
            if (scrolledToPrev && scrollOffset > -picThreshold) {
                // Mirror of the next branch: scrolls to -height, then calls onScrollToPrev.
                val animator = ObjectAnimator.ofInt(this, "scrollY", -height)
                animator.duration = 300
                animator.interpolator = Interpolators.linear
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        updateScrollAnimator(null)
                        onScrollToPrev?.invoke()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }
                })
                animator.start()
                updateScrollAnimator(animator)

                return e || intercept
            }
            // onScrollReset fires here only when no threshold was crossed; a crossed flag that
            // reaches this point gets no callback.
            if (!scrolledToPrev && !scrolledToNext) {
                onScrollReset?.invoke()
            }

            // Returns to 0 in 250 ms using the backOut interpolator.
            val animator = ObjectAnimator.ofInt(this, "scrollY", 0)
            animator.duration = 250
            animator.interpolator = Interpolators.backOut
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    updateScrollAnimator(null)
                }

                override fun onAnimationCancel(animator: Animator) {
                }
            })
            animator.start()
            updateScrollAnimator(animator)
        }

        return e || intercept
    }

    /**
     * 滚动更新
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Example with height 1920: t = 400 > 320 sets scrolledToNext, and if it was false, calls
        // onWillScrollToNext(true); going back to t = 300 calls it with false. While resetting,
        // the flag still changes but no callback fires.
        super.onScrollChanged(l, t, oldl, oldt)
        if (canScrollToNext) {
            val b = t > getScrollSwitchMinDistance()
            if (scrolledToNext != b && !resetting) {
                onWillScrollToNext?.invoke(b)
            }
            this.scrolledToNext = b
        }
        if (canScrollToPrev) {
            val d = t < -getScrollSwitchMinDistance()
            if (scrolledToPrev != d && !resetting) {
                onWillScrollToPrev?.invoke(d)
            }
            this.scrolledToPrev = d
        }
    }

    /**
     * If next was crossed and a BOTTOM child exists, resetting lays that child over the content
     * and hides the TOP child. The BOTTOM child then fades out over 300 ms after a 100 ms delay;
     * at the end, alpha, visibility and layout are restored and onScrollReset is called. The prev
     * side mirrors this. If neither was crossed, only the state below is reset.
     */
    fun snapBack() {
        val nextView = getToNextLayout()
        val prevView = getToPrevLayout()

        if (scrolledToNext && nextView != null) {
            setResetting(true)
            nextView.alpha = 1f
            prevView?.let {
                it.isVisible = false
            }
            nextView.animate()
                .alpha(0f)
                .setDuration(300)
                .setStartDelay(100)
                .withEndAction {
                    setResetting(false)
                    nextView.alpha = 1f
                    prevView?.let {
                        it.isVisible = true
                    }
                    onScrollReset?.invoke()
                }
        } else if (scrolledToPrev && prevView != null) {
            setResetting(true)
            nextView?.let {
                it.isVisible = false
            }
            prevView.alpha = 1f
            prevView.animate()
                .alpha(0f)
                .setDuration(300)
                .setStartDelay(100)
                .withEndAction {
                    setResetting(false)
                    prevView.alpha = 1f
                    nextView?.let {
                        it.isVisible = true
                    }
                    onScrollReset?.invoke()
                }
        }

        // The flags are cleared before scrollY = 0, so the resulting onScrollChanged sees no
        // change and fires no will-scroll callback.
        scrolledToNext = false
        scrolledToPrev = false
        scrollY = 0
    }

    /**
     * 拖动更新。
     * [deltaY]拖动距离
     */
    private fun dragBy(deltaY: Float) {
        // A drag pushing further to the next side from zero or above is dropped when
        // scrollNextEnabled is off. Dragging back toward zero from the prev side still works. The
        // next check mirrors this.
        if (deltaY > 0 && scrollY >= 0 && !scrollNextEnabled) {
            return
        }
        if (deltaY < 0 && scrollY <= 0 && !scrollPrevEnabled) {
            return
        }
        val enabled = canScrollToPrev || canScrollToNext
        // 可以下滑/上滑上一个主播
        val scrollValue = if (enabled) deltaY.toDouble() else deltaY * 0.5.pow((abs(scrollY * 30 / height)))
        val finalScrollY = scrollY + scrollValue
        // The limit is the full height when switching is possible, else twice height/6 (640 for
        // height 1920).
        val maxScrollY = if (enabled) height else getScrollSwitchMinDistance() * 2
        // A step that would reach the limit is dropped whole, not clamped.
        if (!(abs(finalScrollY) >= maxScrollY)) {
            scrollY += scrollValue.roundToInt()
        }
    }
}
