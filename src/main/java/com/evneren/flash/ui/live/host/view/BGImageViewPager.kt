/*
 * Shows background images as horizontal pages in a ViewPager2 and reports the page in view through
 * onPageChangeListener. Assigning imageList drops entries without a url and refreshes the adapter.
 * After a 200 ms delay it either scrolls to an image or reports the current one itself. Swipes and
 * scrollToBgImage both reach the listener through the ViewPager2 page callback.
 */
package com.evneren.flash.ui.live.host.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import com.evneren.flash.model.live.BgImage
import me.drakeet.multitype.MultiTypeAdapter

class BGImageViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val viewPager = ViewPager2(context)
    private val adapter = MultiTypeAdapter()

    var imageList: List<BgImage> = listOf()
        set(value) {
            // Captured before the list is replaced, so the old selection can be restored once the
            // new data is shown.
            val currentSelectItem = currentBgImage
            field = value.filter { !it.url.isNullOrEmpty() }
            adapter.items = field
            adapter.notifyDataSetChanged()
            val newAddedItem = field.firstOrNull { it.isNewAdded }
            postDelayed({
                @Suppress("IfThenToElvis")
                if (newAddedItem != null) {
                    scrollToBgImage(newAddedItem)
                } else if (currentSelectItem != null && imageList.contains(currentSelectItem)) {
                    scrollToBgImage(currentSelectItem)
                } else {
                    // No page change happens on this path, so the listener is called directly. The
                    // size check covers a current page that lies beyond a shorter list.
                    if (imageList.size > viewPager.currentItem) {
                        onPageChangeListener?.invoke(imageList[viewPager.currentItem])
                    } else if (imageList.isNotEmpty()) {
                        onPageChangeListener?.invoke(imageList[0])
                    }
                }
            }, 200)
        }

    var onPageChangeListener: ((BgImage) -> Unit)? = null

    val currentBgImage: BgImage?
        get() = if (imageList.isEmpty()) {
            null
        } else {
            imageList.getOrNull(viewPager.currentItem)
        }

    init {
        adapter.register(BgImage::class.java, BgImageAdapter(context))
        addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                onPageChangeListener?.invoke(imageList[position])
            }
        })
        viewPager.adapter = adapter
    }

    fun setUserInputEnabled(enable: Boolean) {
        viewPager.setUserInputEnabled(enable)
    }

    /**
     * Every ACTION_DOWN also counts as a click on this view before the event goes on to the pager;
     * a null event is not handled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (ev != null) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                performClick()
            }
            super.dispatchTouchEvent(ev)
        } else {
            false
        }
    }

    fun scrollToBgImage(bgImage: BgImage) {
        val targetIndex = adapter.items.indexOf(bgImage)
        if (targetIndex >= 0 && targetIndex != viewPager.currentItem) {
            viewPager.setCurrentItem(targetIndex, false)
        }
    }
}
