/*
 * Extension shortcuts that forward to ViewUtil. setPaddingTopDp converts dp to pixels by display
 * density and truncates the result, so 10 dp at density 2.75 becomes 27 px.
 */
package com.evneren.flash.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.fixSizeChange() {
    ViewUtil.refreshViewPager2(this)
}

fun ViewPager2.getRecyclerView(): RecyclerView? {
    return ViewUtil.getRecyclerView(this)
}

fun View.setPaddingTopDp(i: Int) {
    ViewUtil.setPaddingTop(this, (i * resources.displayMetrics.density).toInt())
}

fun View?.removeFromParent() {
    ViewUtil.removeFromParent(this)
}
