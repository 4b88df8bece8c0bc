/*
 * Shows a caller's adapter in a ViewPager2 that loops endlessly, advances it on a timer and
 * reports progress to an optional PageIndicator. The pager gets a LoopAdapter holding three copies
 * of the pages, while realCount and the indicator use the caller's count, so pager positions are
 * reduced modulo that count before they reach the indicator. Auto-scroll is a self-reposting
 * Runnable gated by the scheduled and touching flags: touches and detaching stop it, while
 * releasing and attaching start it again.
 */
package com.evneren.flash.widget.banner

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.evneren.flash.R
import com.evneren.flash.utils.fixSizeChange
import com.evneren.flash.widget.banner.adapter.LoopAdapter
import com.evneren.flash.widget.banner.indicator.PageIndicator

@SuppressLint("ClickableViewAccessibility")
class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager2(context)
    var autoScrollInterval = 5000L
    var autoScrollEnabled = true
    private var indicatorId: Int = -1

    /**
     * Page count of the caller's adapter, not the pager's, which holds three times as many
     * positions once there are two or more pages.
     */
    private val realCount: Int
        get() = adapter?.itemCount ?: 0

    val currentItem: Int
        get() = viewPager.currentItem

    var indicator: PageIndicator? = null
        set(value) {
            field = value
            // Syncs a newly set indicator at once, page count first, then the current pager item
            // reduced to a real page; e.g. pager item 7 with 3 pages selects page 1.
            value?.onPageCountUpdated()
            if (realCount > 0) value?.onPageSelected(currentItem % realCount)
        }

    /**
     * Advances one page with the pager's smooth scroll and reposts itself, and it stops once
     * scheduled is cleared, a finger is down or the adapter is empty.
     */
    private val autoScrollTask: Runnable = object : Runnable { override fun run() {
        // 不是运行状态
        if (!scheduled || touching || realCount <= 0) return
        viewPager.currentItem = currentItem + 1
        postDelayed(this, autoScrollInterval)
    } }

    /**
     * Evaluating this property moves the pager into the middle copy without animation. With 4
     * pages the positions are 0..11 and the middle copy is 4..7, so item 2 jumps to 6 and item 9
     * jumps to 5, both showing the same page.
     */
    private val wrapPosition: Unit
        get() {
            when {
                currentItem < realCount -> viewPager.setCurrentItem(currentItem + realCount, false)
                currentItem >= realCount * 2 -> viewPager.setCurrentItem(
                    currentItem - realCount,
                    false
                )
            }
        }

    init {
        addView(
            viewPager,
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                if (realCount == 0) return
                indicator?.onPageScrolled(
                    position % realCount,
                    positionOffset
                )
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (realCount == 0) return
                // Wrapping only when idle or at the start of a drag keeps the jump out of a
                // running settle. Since the pager starts at item 0, the first such event moves it
                // into the middle copy.
                if (state == ViewPager2.SCROLL_STATE_IDLE || state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    wrapPosition
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                indicator?.onPageSelected(position % realCount)
            }
        })
        if (null != attrs) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.BannerView, 0,0)
            // Styleable entries are read by index: 1 is the interval, 0 the auto-scroll switch and
            // 2 the indicator id. An interval of 0 or less keeps the 5000 ms default.
            val autoPlayInterval = a.getInt(1, 5000)
            if (autoPlayInterval > 0) autoScrollInterval = autoPlayInterval.toLong()
            this.autoScrollEnabled = a.getBoolean(0, true)
            this.indicatorId = a.getResourceId(2, -1)
            a.recycle()
        }
    }

    /**
     * Binds the view with indicatorId from the parent only while indicatorId is above 0, no
     * indicator is set and the found view implements PageIndicator. It is tried again on attach,
     * because the parent or the sibling may not exist yet at inflate time.
     */
    private fun findIndicator() {
        if (indicatorId > 0 && indicator == null) {
            (parent as? ViewGroup)?.findViewById<View>(indicatorId)?.let {indicator ->
                if (indicator is PageIndicator) {
                    this.indicator = indicator
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findIndicator()
    }

    /**
     * The count observer moves from the previous adapter to the new one, so an old adapter stops
     * reaching this view. The pager gets a LoopAdapter unless the argument already is one or is
     * null.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        this.adapter?.unregisterAdapterDataObserver(observer)
        this.adapter = adapter
        this.adapter?.registerAdapterDataObserver(observer)
        viewPager.adapter = (if (adapter !is LoopAdapter<*> && adapter != null) LoopAdapter(adapter) else adapter)
    }

    private var adapter: RecyclerView.Adapter<*>? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: return super.dispatchTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                stopAutoScroll()
            }
            MotionEvent.ACTION_OUTSIDE,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                touching = false
                scheduleAutoScroll()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private var touching = false

    /**
     * Pending callbacks are removed before any check, so an older task never runs alongside a new
     * one. Nothing is posted when auto-scroll is off or there are fewer than two pages.
     */
    private fun scheduleAutoScroll() {
        removeCallbacks(autoScrollTask)
        if (!autoScrollEnabled) return
        if (scheduled) return
        if (realCount <= 1) return
        scheduled = true
        postDelayed(autoScrollTask, autoScrollInterval)
    }

    private var scheduled = false

    private fun stopAutoScroll() {
        scheduled = false
        removeCallbacks(autoScrollTask)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        findIndicator()
        scheduleAutoScroll()
        viewPager.fixSizeChange()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) if (viewPager.childCount > 1) {
            viewPager.fixSizeChange()
        }
    }

    /**
     * Reduces every adapter notification to a count check, so edits that keep the count the same
     * do not rewrap the pager, stop auto-scroll or update the indicator.
     */
    private inner class AdapterObserver : RecyclerView.AdapterDataObserver() {

        private var cachedCount: Int = realCount

        override fun onChanged() {
            if (realCount != cachedCount) {
                onDataChanged()
                cachedCount = realCount
            }
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChanged()

        private fun onDataChanged(): Unit = this@BannerView.run {
            wrapPosition
            if (realCount <= 1) {
                stopAutoScroll()
            }
            indicator?.onPageCountUpdated()
        }
    }

    private val observer = AdapterObserver()

    private fun PageIndicator.onPageCountUpdated() {
        setPageCount(realCount)
    }
}
