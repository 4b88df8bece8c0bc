/*
 * Scales and fades the titles of a TabLayout's tabs to follow a ViewPager. While a page scrolls,
 * the current tab's title shrinks and fades and the next one grows in step with the scroll offset.
 * When a page is selected or scrolling goes idle, every tab snaps to either the selected size or
 * the plain faded size. The layout is held weakly, so the pager callbacks return early once it is
 * gone, and all scaling goes through applyScale, which changes only a tab's first TextView child.
 */
package com.evneren.flash.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.lang.ref.WeakReference
import kotlin.math.ceil

class TabScaleListener(tabLayout: TabLayout) : ViewPager.OnPageChangeListener {

    /**
     * Alpha for unselected titles; the selected title is drawn at scale 1 + selectedScale, that is
     * 1.43, with full alpha.
     */
    private val unselectedScale: Float = 0.5f
    private val selectedScale: Float = 0.43f
    /**
     * Fraction of the title height used as the scale pivot, so titles grow mostly upward from near
     * their bottom.
     */
    private val pivotYFraction: Float = 0.9f

    private val tabLayoutRef = WeakReference(tabLayout)
    
    private val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Enlarge the newly selected tab
            tab?.let {
                val v = it.view ?: it.customView
                if (v != null) {
                    applyScale(v, 1f + selectedScale, 1f)
                }
            }
        }
        
        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }
        
        override fun onTabReselected(tab: TabLayout.Tab?) {
            // Not used
        }
    }

    init {
        // Add TabLayout listener
        tabLayout.addOnTabSelectedListener(tabListener)
    }
    
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val tabLayout = tabLayoutRef.get() ?: return
        val currTabView = tabLayout.getTabAt(position)?.view
        // ceil picks the neighbour being scrolled toward: position 2 with offset 0.3 gives tab 3,
        // while offset 0 gives tab 2 itself, which the offset check below leaves alone.
        val nextTabView = tabLayout.getTabAt(ceil(position + positionOffset).toInt())?.view

        currTabView?.let {
            // Current tab shrinks towards normal size as the offset grows
            val currScale = selectedScale * (1 - positionOffset) + 1
            // At offset 0.25 the current title gets scale 0.43 × 0.75 + 1 = 1.3225 and alpha 0.5 +
            // 0.75 × 0.5 = 0.875; the next one gets 1.1075 and 0.625.
            applyScale(it, currScale, unselectedScale + (1 - positionOffset) * (1 - unselectedScale))
        }

        if (positionOffset > 0f) {
            nextTabView?.let {
                // Next tab grows towards selected size as the offset grows
                val nextScale = selectedScale * positionOffset + 1
                applyScale(it, nextScale, unselectedScale + (positionOffset * (1 - unselectedScale)))
            }
        }
    }
    
    override fun onPageSelected(position: Int) {
        val tabLayout = tabLayoutRef.get()
        // A position past the last tab leaves every scale unchanged.
        if(tabLayout == null || position >= tabLayout.tabCount) {
            return
        }
        
        // Apply scale to all tabs based on selection
        for (index in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(index) ?: continue
            val view = tab.customView ?: tab.view

            if (index == position) {
                // Enlarge the newly selected tab
                applyScale(view, 1f + selectedScale, 1f)
            } else {
                // Shrink and fade the unselected tab
                applyScale(view, 1f, unselectedScale)
            }
        }
    }
    
    override fun onPageScrollStateChanged(state: Int) {
        // Scrolling has settled
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Idle re-applies the final sizes from the layout's selected tab, replacing any
            // in-between scales left from scrolling.
            resetTabScales()
        }
    }
    
    fun resetTabScales() {
        val tabLayout = tabLayoutRef.get() ?: return

        // A selected position of -1, meaning no selection, matches no index, so every tab gets the
        // unselected look.
        val selectedPosition = tabLayout.selectedTabPosition

        // Apply scale to all tabs
        for (position in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(position) ?: continue
            val view = tab.customView ?: tab.view
            if (position == selectedPosition) {
                // Enlarge the selected tab
                applyScale(view, 1f + selectedScale, 1f)
            } else {
                // Shrink and fade the unselected tab back to normal
                applyScale(view, 1f, unselectedScale)
            }
        }
    }

    /**
     * A plain view is scaled as a whole; a group scales only its first TextView child, so other
     * children keep their size.
     */
    internal fun applyScale(view: View, scale: Float, alpha: Float) {
        if (view !is ViewGroup) {
            view.scaleX = scale
            view.scaleY = scale
            view.alpha = alpha
            return
        }

        // prevent tab title clip at top
        view.clipChildren = false
        view.clipToPadding = false

        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            if (child is TextView) {
                if(pivotYFraction != 0.5f) {
                    // get title view height for set pivot
                    if(child.measuredHeight == 0) {
                        // An unmeasured title is measured against the screen size so the pivot can
                        // be computed before the first layout pass.
                        val metrics = view.resources.displayMetrics
                        child.measure(
                            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST)
                        )
                    }
                    // force close font padding, auto to center align
                    child.includeFontPadding = false
                    // With a 40 px tall title the pivot sits at 36 px, centred horizontally.
                    child.pivotY = child.measuredHeight * pivotYFraction
                    child.pivotX = child.measuredWidth * 0.5f
                }
                child.scaleX = scale
                child.scaleY = scale
                child.alpha = alpha
                break
            }
        }
    }
}
