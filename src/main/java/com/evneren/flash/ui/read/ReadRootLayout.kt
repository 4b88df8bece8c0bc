/*
 * Root layout of the reading screen that routes touches. On each down event it picks the
 * scrollable view under the finger, unless that view lies inside a `ComicView`. It also takes the
 * first child of the `content` frame as the content view. For the rest of the gesture, copies of
 * each event go to that content view when the picked view is neither a `ScrollView` nor a
 * `ScrollingView`. Every event also reaches the listener, normal dispatch and a gesture detector.
 * The detector fires `onScrolled` on vertical drags beyond touch slop. `canScrollVertically`
 * combines the picked view and the content view.
 */
package com.evneren.flash.ui.read

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.almenex.common.utils.Logger
import com.fenvezo.player.comic.adapter.ComicView
import com.evneren.flash.R
import com.evneren.flash.utils.ViewUtil

/**
 * 阅读主界面根布局
 *
 */
class ReadRootLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    // 处理事件起点的View
    private var touchTarget: View? = null
    private var contentView: View? = null
    /**
     * Platform touch slop in pixels; vertical travel up to this does not count as scrolling.
     */
    private var touchSlop: Float = 0f
    var onDispatchTouchEventListener: ((MotionEvent) -> Unit)? = null
    var onScrolled: (() -> Unit)? = null

    private val gestureDetector = GestureDetector(object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            if (e1 == null || e2 == null) return false
            // Measured from the gesture's down event, not per step. With a slop of 24 px, 30 px of
            // travel fires `onScrolled`, and so does every later scroll callback in that gesture.
            val deltaY = e2.rawY - e1.rawY
            if (Math.abs(deltaY) > touchSlop) {
                onScrolled?.invoke()
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }
    })

    init {
        val viewConfiguration = ViewConfiguration.get(context)
        this.touchSlop = viewConfiguration.scaledTouchSlop.toFloat()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return false

        // The target is chosen only on down; move and up events reuse it.
        if (ev.action == android.view.MotionEvent.ACTION_DOWN) {
            touchTarget = null
            contentView = null
            var v = ViewUtil.findChildAt(this, ev.x.toInt(), ev.y.toInt(), 5) {
                // Only `RecyclerView`, `ScrollingView` or `ScrollView` instances qualify as a
                // target.
                it is RecyclerView || it is androidx.core.view.ScrollingView || it is ScrollView
            }
            if (v != null) {
                var hasSRN = false
                var lv: View? = v
                // Walks from the hit view up to this layout; a `ComicView` anywhere on that path
                // leaves both fields null, so nothing is forwarded.
                while (lv != null && lv != this) {
                    if (lv is ComicView) {
                        hasSRN = true
                        break
                    }
                    lv = lv.parent as? View
                }
                if (!hasSRN) {
                    // A hit on a direct child of a `RecyclerView` is promoted to the
                    // `RecyclerView` itself.
                    if (v.parent is RecyclerView) {
                        v = v.parent as View
                    }
                    touchTarget = v
                    contentView = findContentView()
                }
            }
        }

        // Forwarding also requires the content view to still be attached to a parent.
        if (contentView != null && contentView?.parent != null && touchTarget != null) {
            if (touchTarget !is ScrollView && touchTarget !is androidx.core.view.ScrollingView) {
                contentView?.let {
                    // A copy is dispatched so changes the content view makes to the event do not
                    // reach `ev`, which still goes through normal dispatch below.
                    val motionEvent = MotionEvent.obtain(ev)
                    it.dispatchTouchEvent(motionEvent)
                    motionEvent.recycle()
                }

            }
        }

        onDispatchTouchEventListener?.invoke(ev)
        // The detector sees every event after normal dispatch, and the event counts as handled if
        // either side consumed it.
        val superDispatchResult = super.dispatchTouchEvent(ev)
        val gestureResult = gestureDetector.onTouchEvent(ev)
        return superDispatchResult || gestureResult
    }

    private fun findContentView(): View? {
        // Expects a `ViewGroup` with id `content` inside this layout; an empty frame yields null.
        val contentFrame = findViewById<ViewGroup>(R.id.content)
        return if (contentFrame.childCount != 0) contentFrame.getChildAt(0) else null
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false

        // `actionToString` needs API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Logger.debug("ReadRootLayout", "onTouchEvent:action=" + MotionEvent.actionToString(event.action))
        }

        return super.onTouchEvent(event)
    }

    /**
     * True if either the touch target or the current content view can scroll in that direction;
     * false when neither exists.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        var tv = touchTarget
        var canScroll = false
        if (tv != null) {
            canScroll = tv.canScrollVertically(direction)
        }
        tv = findContentView() ?: return canScroll
        return tv.canScrollVertically(direction) || canScroll
    }

}
