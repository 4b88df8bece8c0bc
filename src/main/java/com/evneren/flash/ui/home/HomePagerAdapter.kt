/*
 * Supplies the two home pages to a FragmentPagerAdapter in which only the page on screen is
 * resumed: position 0 gets a HomeUserSpaceFragment and every other position a FeedCateFragment,
 * each built fresh with an empty arguments Bundle.
 */
package com.evneren.flash.ui.home

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter

@SuppressLint("WrongConstant")
/**
 *  主页ViewPager的Adapter
 */
internal class HomePagerAdapter(fragmentActivity: FragmentActivity) : FragmentPagerAdapter(fragmentActivity.supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            HomeUserSpaceFragment().apply { arguments = Bundle() }
        } else {
            FeedCateFragment().apply { arguments = Bundle() }
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
