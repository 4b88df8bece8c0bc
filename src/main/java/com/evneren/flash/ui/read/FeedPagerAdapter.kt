/*
 * Supplies pages for the feed pager. Feeds of type 999 get a new ad fragment. Every other feed
 * gets a ReadFragment, which is either taken from a cache or newly made. Reader fragments removed
 * by the base adapter are pushed onto that cache, so getItem reuses the one removed most recently
 * and binds it to the new feed.
 */
package com.evneren.flash.ui.read

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.almenex.common.utils.Logger
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.read.ad.AdDrawFragment
import com.evneren.flash.widget.rv.adapter.BaseRecyclerAdapter
import java.util.LinkedList

internal class FeedPagerAdapter(
        fragmentActivity: FragmentActivity
) : BaseRecyclerAdapter(fragmentActivity) {

    /**
     * Push and pop both work at the head of the list, so reuse is last in, first out.
     */
    private val fragmentCache = LinkedList<ReadFragment>()

    var feedList : List<FeedData> = emptyList()

    override fun getCount(): Int = feedList.size

    override fun getItem(position: Int): Fragment {
        val data = feedList[position]
        // Ad fragments are never cached, because removeFragment only keeps ReadFragment instances.
        if (data.type == 999) {
            return AdDrawFragment.newInstance(false)
        }
        // reuse a fragment released by removeFragment
        if (fragmentCache.isNotEmpty()) {
            return fragmentCache.pop().apply {
                setFeedData(data)
            }
        }
        return ReadFragment().apply {
            setFeedData(data)
        }
    }

    override fun removeFragment(id: Long): Fragment {
        val fragment = super.removeFragment(id)
        if (fragment is ReadFragment) {
            fragmentCache.push(fragment)
            Logger.debug("ReadActivity", "removeFragment:${fragment}")
        }
        return fragment
    }

}
