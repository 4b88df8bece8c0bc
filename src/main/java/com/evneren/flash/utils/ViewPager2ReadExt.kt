package com.evneren.flash.utils

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/** The layout manager of the pager's inner RecyclerView, null while it has none. */
val ViewPager2.layoutManager: RecyclerView.LayoutManager?
    get() = getRecyclerView()?.layoutManager

/** Draws the pager's pages last to first, so an earlier page lies on top of the next one. */
fun ViewPager2.setReverseDrawOrder() {
    getRecyclerView()?.setChildDrawingOrderCallback { childCount, i -> childCount - 1 - i }
}
