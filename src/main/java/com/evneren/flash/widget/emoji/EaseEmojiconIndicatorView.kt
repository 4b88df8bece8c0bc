package com.evneren.flash.widget.emoji

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/**
 * A row of page dots under a pager: one dot per page, the current page's dot drawn solid white and
 * the others grey.
 */
class EaseEmojiconIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val dotSize = (6 * resources.displayMetrics.density).toInt()
    private val dotMargin = (3 * resources.displayMetrics.density).toInt()
    private var pageCount = 0
    private var currentPage = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /** Makes room for up to maxCount dots and shows them all, the first one current. */
    fun initIndicator(maxCount: Int) {
        removeAllViews()
        for (i in 0 until maxCount) {
            addDot()
        }
        pageCount = maxCount
        setCurrentPage(0)
    }

    /** Shows count dots (adding dots when there are too few, hiding the spare ones), the first one current. */
    fun setPageCount(count: Int) {
        while (childCount < count) {
            addDot()
        }
        for (i in 0 until childCount) {
            getChildAt(i).visibility = if (i < count) View.VISIBLE else View.GONE
        }
        pageCount = count
        setCurrentPage(0)
    }

    /** Marks the dot of the given page as current. */
    fun setCurrentPage(position: Int) {
        currentPage = position
        for (i in 0 until childCount) {
            getChildAt(i).background = dotDrawable(i == position)
        }
    }

    private fun addDot() {
        val dot = View(context)
        val params = LayoutParams(dotSize, dotSize)
        params.setMargins(dotMargin, 0, dotMargin, 0)
        dot.background = dotDrawable(childCount == currentPage)
        addView(dot, params)
    }

    private fun dotDrawable(selected: Boolean): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.OVAL
        drawable.setColor(if (selected) Color.WHITE else Color.GRAY)
        return drawable
    }
}
