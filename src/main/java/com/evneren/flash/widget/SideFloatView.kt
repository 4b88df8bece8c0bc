/*
 * A ConstraintLayout panel that toggles between a collapsed width (its minimumWidth) and an
 * expanded width (its measured width), showing, hiding and sliding each child according to flag
 * bits in that child's layout gravity attribute. onFinishInflate measures once against the screen
 * size and sets each child's starting visibility and offset. expand and collapse then move
 * TO_RIGHT children between translationX 0 and the width difference, and report each change to
 * onExpandListener. Once attached, a posted call picks the first state from side; a click while
 * collapsed expands, and autoCollapse schedules collapseTask after each expand.
 */
package com.evneren.flash.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.evneren.flash.R

class SideFloatView :ConstraintLayout {
    /**
     * 0 before the first expand or collapse, 1 collapsed, 2 expanded; because 0 matches neither
     * check, the first call to either method always runs.
     */
    private var state = 0
    /**
     * One shared Runnable instance, so removeCallbacks can cancel the pending auto-collapse posted
     * either by expand or by the autoCollapse setter.
     */
    private val collapseTask = Runnable { collapse() }
    private val animDuration: Long
    /**
     * Receives the view, true for expand or false for collapse, and the animated flag; collapse
     * always passes false here.
     */
    var onExpandListener: ((SideFloatView, Boolean, Boolean) -> Unit)? = null
    // fields
    private var side = SIDE_LEFT
    private var collapsedWidth = 0
    private var expandedWidth = 0

    var autoCollapse = false
        set(value) {
            // Any pending collapse is dropped; a new one is posted only when enabling while
            // already expanded, so disabling leaves nothing scheduled.
            if (field == value) return
            field = value
            removeCallbacks(collapseTask)
            if (value && isExpanded()) {
                postDelayed(collapseTask, autoCollapseDelay)
            }
        }
    /**
     * In milliseconds; it is read when a collapse is posted, so changing it does not move one
     * already pending.
     */
    var autoCollapseDelay: Long = 5000

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        isClickable = true
        // Attribute index 0 is read as a boolean: true selects SIDE_RIGHT, false or absent selects
        // SIDE_LEFT.
        var typedArray = context.obtainStyledAttributes(attrs, R.styleable.SideFloatView)
        val side = typedArray.getBoolean(0, false)
        this.side = if (side) SIDE_RIGHT else SIDE_LEFT
        typedArray.recycle()
        animDuration = 250
    }

    private fun isExpanded() = state == 2
    private fun isCollapsed() = state == 1

    override fun onFinishInflate() {
        super.onFinishInflate()
        val oriWidth = layoutParams?.width ?: 0
        val oriHeight = layoutParams?.height ?: 0
        // A wrap or match size (a non-positive layout width) gives AT_MOST the screen width, so
        // measuredWidth becomes the natural expanded width, which later steps compare with
        // minimumWidth.
        val widthSpec = MeasureSpec.makeMeasureSpec(
            Math.max(resources.displayMetrics.widthPixels, oriWidth),
            if (oriWidth > 0) MeasureSpec.EXACTLY else MeasureSpec.AT_MOST
        )
        val heightSpec = MeasureSpec.makeMeasureSpec(
            Math.max(resources.displayMetrics.heightPixels, oriHeight),
            if (oriHeight > 0) MeasureSpec.EXACTLY else MeasureSpec.AT_MOST
        )
        measure(widthSpec, heightSpec)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val layoutParams = child.layoutParams as LayoutParams
            // A child stays visible when it has no flags, has the bit matching side, or has
            // ALWAYS.
            child.visibility = if (layoutParams.gravity == 0 || layoutParams.hasFlag(side) || layoutParams.hasFlag(ALWAYS)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // On the left side, TO_RIGHT children start pushed right by the extra width; e.g.
            // measured 400 and minimumWidth 120 give translationX 280.
            if ((side and SIDE_RIGHT) == 0 && layoutParams.hasFlag(TO_RIGHT)) {
                child.translationX = (measuredWidth - minimumWidth).toFloat()
            }
        }
        collapsedWidth = minimumWidth
    }

    /**
     * Snapshots both widths, slides TO_RIGHT children back to 0 and shows them, and shows other
     * children unless they carry WHILE_COLLAPSE without ALWAYS.
     */
    fun expand(animated: Boolean) {
        if (isExpanded()) return
        collapsedWidth = minimumWidth
        state = 2
        expandedWidth = measuredWidth
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val layoutParams = child.layoutParams as LayoutParams
            // Cancelling first stops a running collapse animation, whose end action would
            // otherwise hide this child after it is made visible here.
            child.animate().cancel()
            child.visibility = if (layoutParams.hasFlag(TO_RIGHT)) {
                // side view
                if (animated) {
                    child.animate().translationX(0f).setDuration(animDuration).start()
                } else {
                    child.translationX = 0f
                }
                View.VISIBLE
            } else {
                if (layoutParams.hasFlag(ALWAYS) || !layoutParams.hasFlag(WHILE_COLLAPSE)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
        // Restarts the auto-collapse timer from this expand.
        removeCallbacks(collapseTask)
        if (autoCollapse) {
            postDelayed(collapseTask, autoCollapseDelay)
        }
        onExpandListener?.invoke(this, true, animated)
    }
    /**
     * TO_RIGHT children slide to expandedWidth minus collapsedWidth and are hidden only when the
     * slide ends, unless ALWAYS; other children fade to full alpha and are shown at the end.
     */
    fun collapse() {
        if (isCollapsed()) return
        state = 1
        collapsedWidth = minimumWidth
        expandedWidth = measuredWidth
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val layoutParams = child.layoutParams as LayoutParams
            if (layoutParams.hasFlag(TO_RIGHT)) {
                // side view
                val endX = (expandedWidth - collapsedWidth).toFloat()
                child.animate()
                    .translationX(endX)
                    .setDuration(animDuration)
                    .withEndAction {
                        if (!layoutParams.hasFlag(ALWAYS)) {
                            child.visibility = View.GONE
                        }
                    }
                    .start()
            } else {
                child.animate()
                    .alpha(1f)
                    .withEndAction { child.visibility = View.VISIBLE }
                    .setDuration(animDuration)
                    .start()
            }
        }
        // Already collapsed, so any pending auto-collapse is dropped.
        removeCallbacks(collapseTask)
        onExpandListener?.invoke(this, false, false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posted, so it runs on a later message-loop pass after attaching: the right side starts
        // expanded with no animation, the left side collapsed.
        post {
            if (side == SIDE_RIGHT) expand(false) else collapse()
        }
    }

    override fun performClick(): Boolean {
        // A click while collapsed only expands and reports the click as handled, without calling
        // the normal click handling.
        return if (isCollapsed()) {
            expand(true)
            return true
        } else super.performClick()
    }

    companion object {
        // child layout flags
        private const val WHILE_COLLAPSE = 0x1
        private const val TO_RIGHT = 0x1 shl 1
        private const val ALWAYS = 0x1 shl 2

        private const val SIDE_LEFT = 1
        private const val SIDE_RIGHT = 2
    }
    /**
     * These overrides give children the subclass LayoutParams; every child loop casts to it, and
     * checkLayoutParams returning false makes addView convert foreign params through
     * generateLayoutParams(p).
     */
    override fun generateDefaultLayoutParams(): ConstraintLayout.LayoutParams {
        return LayoutParams()
    }

    override fun generateLayoutParams(attrs: AttributeSet?): ConstraintLayout.LayoutParams {
        return LayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams {
        return LayoutParams(p)
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is LayoutParams
    }


    class LayoutParams : ConstraintLayout.LayoutParams {
        var gravity: Int = 0

        /**
         * True when any bit of flag is set in gravity; a flag of 0 always gives false.
         */
        fun hasFlag(flag: Int) = (flag and this.gravity) > 0

        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {
            val typedArray = c.obtainStyledAttributes(attrs, R.styleable.SideFloatView_Layout)
            // Index 0 is read as an integer, defaulting to 0, meaning no flags.
            gravity = typedArray.getInteger(0, 0)
            typedArray.recycle()
        }

        constructor() : super(WRAP_CONTENT, WRAP_CONTENT)
        constructor(source: ViewGroup.LayoutParams?) : super(source)
    }
}
