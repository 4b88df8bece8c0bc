/*
 * Supplies a fragment for each feed item, each hosted in a full-screen ReadDrawLayout wired to the
 * three scroll listeners passed in. Items of type 999 get a new ad fragment, and other items reuse
 * a cached ReadFragment when one is available. removeFragment pushes removed ReadFragments onto
 * the cache and getItem pops the most recent one, so reader fragments are pooled and ad fragments
 * are not.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.almenex.common.utils.Logger
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.read.ad.AdDrawFragment
import com.evneren.flash.widget.rv.adapter.BaseRecyclerAdapter
import com.evneren.flash.widget.rv.adapter.FragmentViewHolder
import java.util.LinkedList

class ReadPagerAdapter(
        fragmentActivity: FragmentActivity,
        private val onScrollChangeListener: (ReadDrawLayout, Int, Int, Boolean) -> Unit,
        private val onScrollStartListener: (ReadDrawLayout, Int) -> Boolean,
        private val onScrollEndListener: (ReadDrawLayout, Int) -> Unit
) : BaseRecyclerAdapter(fragmentActivity) {
    var feedList: List<FeedData> = emptyList()
    private val fragmentCache = LinkedList<ReadFragment>()

    override fun getItemCount() = feedList.size

    /**
     * Returns a recycled layout to rest and disables it; a disabled ReadDrawLayout rejects every
     * touch in dispatchTouchEvent.
     */
    override fun onViewRecycled(holder: FragmentViewHolder) {
        super.onViewRecycled(holder)
        (holder.itemView as? ReadDrawLayout)?.apply {
            scrollTo(0, 0)
            isEnabled = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            = createHolder(parent)

    override fun getItem(position: Int): Fragment {
        val feedData = feedList[position]
        // 广告数据
        return if (feedData.type == 999) {
            AdDrawFragment.newInstance(true)
        } else if (fragmentCache.isNotEmpty()) {
            // A reused fragment is given the new item's data before it is returned.
            fragmentCache.pop().also { it.setFeedData(feedData) }
        } else {
            ReadFragment().apply { setFeedData(feedData) }
        }
    }

    override fun removeFragment(itemId: Long): Fragment {
        val fragment = super.removeFragment(itemId)
        if (fragment is ReadFragment) {
            fragmentCache.push(fragment)
            Logger.debug("ReadActivity", "removeFragment:$fragment")
        }
        return fragment
    }

    private fun createHolder(parent: ViewGroup)
            = ReadDrawLayout(parent.context).apply {
        onScrollEndListener = this@ReadPagerAdapter.onScrollEndListener
        onScrollStartListener = this@ReadPagerAdapter.onScrollStartListener
        onScrollListener = onScrollChangeListener
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        if (id == View.NO_ID) id = ViewCompat.generateViewId()
        // Keeps a recycled layout from saving or restoring view state under its id.
        isSaveEnabled = false

    }.let { FragmentViewHolder(it) }

    /**
     * The same reset as on recycling, so a bound page starts unscrolled and ignores touches while
     * disabled.
     */
    override fun onBindHolder(holder: FragmentViewHolder) {
        super.onBindHolder(holder)
        (holder.itemView as? ReadDrawLayout)?.apply {
            scrollTo(0, 0)
            isEnabled = false
        }
    }
}
