/*
 * Holds the latest page count, selection, scroll position and offset pushed by the pager, and
 * calls the given callback after every change so its owner can redraw. The setters are private, so
 * only these three callbacks alter it.
 */
package com.evneren.flash.widget.banner.indicator

internal class IndicatorState(private val invalidate: () -> Unit) : PageIndicator {

    var pageCount: Int = 0
        private set
    var selectedPage: Int = 0
        private set
    var scrollPosition: Int = 0
        private set
    var scrollOffset: Float = 0f
        private set

    override fun onPageSelected(position: Int) {
        selectedPage = position
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float) {
        scrollOffset = positionOffset
        scrollPosition = position
        invalidate()
    }

    override fun setPageCount(count: Int) {
        pageCount = count
        invalidate()
    }

}
