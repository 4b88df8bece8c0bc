/*
 * Callbacks through which a banner passes page count, selection and scroll progress.
 */
package com.evneren.flash.widget.banner.indicator

interface PageIndicator {
    fun onPageSelected(position: Int)
    fun onPageScrolled(position: Int, positionOffset: Float)
    fun setPageCount(count: Int)
}
