/*
 * Collects view helpers for several tasks: passing the top system inset down as padding, sending
 * synthetic touch and key events, showing and hiding the soft keyboard, and looking up the
 * status-bar height. It also hit-tests nested children and reaches ViewPager2's private
 * RecyclerView and LayoutManager by reflection. The reflective helpers catch failures, log a
 * warning, and return null or do nothing. Only applyInsetsToChildren writes state, storing the
 * last insets it received.
 */
package com.evneren.flash.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.IBinder
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.almenex.common.utils.Logger

object ViewUtil {

    private var lastInsets: WindowInsetsCompat? = null

    /**
     * Walks the whole subtree depth first. Each descendant with fitsSystemWindows has its top
     * padding replaced by the top system inset rather than increased by it, so repeated calls with
     * the same insets give the same padding. A zero inset leaves every padding unchanged.
     */
    fun applyInsetsToChildren(view: View, insert: WindowInsetsCompat) {
        lastInsets = insert
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val childView = view.getChildAt(i)
                val topInset = insert.systemWindowInsetTop
                if (childView.fitsSystemWindows && topInset > 0) {
                    childView.setPadding(
                        childView.paddingLeft,
                        topInset,
                        childView.paddingRight,
                        childView.paddingBottom
                    )
                }
                applyInsetsToChildren(childView, insert)
            }
        }
    }

    @JvmStatic
    fun simulateClick(view: View) {
        val downTime = System.currentTimeMillis()
        val eventTime = System.currentTimeMillis()
        // Targets the bottom-right pixel of the view in its own coordinates. The same event object
        // is then reused for the up action, keeping the original down time.
        val x = view.width - 1f
        val y = view.height - 1f
        val event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0)
        view.dispatchTouchEvent(event)
        event.action = MotionEvent.ACTION_UP
        view.dispatchTouchEvent(event)
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        // Focus is requested first so the input method has a focused view to attach to.
        view.requestFocus()
        val inputManager =
            view.context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
        inputManager.showSoftInput(view, 0)
    }

    @JvmStatic
    fun hideKeyboard(context: Context, binder: IBinder?) {
        // Without a window token there is no window to hide the keyboard from, so the method
        // returns without doing anything.
        binder ?: return
        val inputManager =
            context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
        inputManager.hideSoftInputFromWindow(binder, 0)
    }

    @JvmStatic
    fun sendDeleteKey(view: View) {
        // The action list holds only ACTION_DOWN, so each call dispatches a single DEL key-down
        // with a repeat count of 0.
        var actions = intArrayOf(KeyEvent.ACTION_DOWN)
        val now = System.currentTimeMillis()
        for (a in actions){
            view.dispatchKeyEvent(KeyEvent(now, now, a, KeyEvent.KEYCODE_DEL, 0))
        }
    }

    @JvmStatic
    fun getStatusBarHeight(resources: Resources): Int {
        var result = 0
        // Looks up the platform dimension by name; getIdentifier returns 0 when it is absent,
        // which leaves the result at 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    // 逐层查找包含坐标 (x, y) 的可见子View，最多深入 depth 层
    @JvmStatic
    fun findChildAt(
        parent: ViewGroup,
        x: Int,
        y: Int,
        depth: Int = 1,
        filter: ((ViewGroup) -> Boolean)? = null
    ): View {
        // Children are scanned from last to first, so the topmost-drawn child under the point
        // wins. Each descent subtracts the entered group's left and top from the point: for a
        // group at (100, 50), the point (120, 70) becomes (20, 20). When depth reaches 0, the next
        // level that has children returns its group, and invisible children are skipped.
        var mutableX = x
        var mutableY = y
        var mutableDepth = depth
        var targetParent = parent
        outer@ while (true) {
            for (i in targetParent.childCount - 1 downTo 0) {
                val child = targetParent.getChildAt(i)

                if (mutableDepth == 0) {
                    return targetParent
                }

                if (child.visibility != View.VISIBLE) {
                    continue
                }

                val rect = Rect()
                child.getHitRect(rect)

                if (rect.contains(mutableX, mutableY)) {

                    // A group is entered unless the filter accepts it, in which case that group is
                    // returned; with no filter, every group is entered and depth alone limits the
                    // descent.
                    if (child is ViewGroup && filter?.invoke(child) != true) {
                        targetParent = child
                        mutableX -= targetParent.left
                        mutableY -= targetParent.top
                        mutableDepth--
                        continue@outer
                    } else {
                        return child
                    }
                }
            }
            // No visible child contains the point, so the current group is returned.
            return targetParent
        }
    }

    @JvmStatic
    fun refreshViewPager2(viewPager: ViewPager2) {
        try {
            // Reads ViewPager2's private mRecyclerView field and scrolls it back to the current
            // item; any reflection failure is logged and ignored.
            val mRecyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            mRecyclerViewField.isAccessible = true
            val mRecyclerView = mRecyclerViewField[viewPager] as? RecyclerView
            mRecyclerView?.scrollToPosition(viewPager.currentItem)
        } catch (e: Exception) {
            Logger.warnWithThrowable("ViewUtil", "fixViewPager2SizeChange", e)
        }
    }

    @JvmStatic
    fun getRecyclerView(viewPager: ViewPager2): RecyclerView? {
        return try {
            // Reads the same private field; returns null when the field is missing or does not
            // hold a RecyclerView.
            val mRecyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            mRecyclerViewField.isAccessible = true
            mRecyclerViewField[viewPager] as? RecyclerView
        } catch (e: Exception) {
            Logger.warnWithThrowable("ViewUtil", "fixViewPager2SizeChange", e)
            null
        }
    }

    @JvmStatic
    fun getLayoutManager(viewPager: ViewPager2): LinearLayoutManager? {
        return try {
            // Reads the private mLayoutManager field; returns null when the field is missing or
            // does not hold a LinearLayoutManager.
            val mRecyclerViewField = ViewPager2::class.java.getDeclaredField("mLayoutManager")
            mRecyclerViewField.isAccessible = true
            mRecyclerViewField[viewPager] as? LinearLayoutManager
        } catch (e: Exception) {
            Logger.warnWithThrowable("ViewUtil", "getViewPager2LayoutManager", e)
            null
        }
    }

    @JvmStatic
    fun setPaddingTop(view: View, i: Int) {
        view.setPadding(
            view.paddingLeft,
            i,
            view.paddingRight,
            view.paddingBottom
        )
    }

    @JvmStatic
    fun removeFromParent(view: View?) {
        // A null view, or a view whose parent is absent or is not a ViewGroup, is left unchanged.
        val parent = view?.parent as? ViewGroup ?: return
        parent.removeView(view)
    }

}
