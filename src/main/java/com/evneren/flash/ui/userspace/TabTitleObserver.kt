/*
 * Stores the second tab title and redraws the pager tabs.
 */
package com.evneren.flash.ui.userspace

import com.evneren.flash.R
import com.evneren.flash.widget.FlashViewPager
import androidx.lifecycle.Observer

/**
 * 标签处理
 */
internal class TabTitleObserver(private val fragment: UserSpaceFragment) : Observer<CharSequence> {
    override fun onChanged(data: CharSequence) {
        // The lemon works are refreshed only when a previous non-empty title changes, so setting
        // the first title skips the refresh.
        if (fragment.titles[1].isNotEmpty() && fragment.titles[1] != data)
            fragment.lemonWorksViewModel.refresh()
        fragment.titles[1] = data
        fragment.requireView().findViewById<FlashViewPager>(R.id.viewPager).adapter?.notifyDataSetChanged()
    }
}
