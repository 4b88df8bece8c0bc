package com.evneren.flash.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.evneren.flash.model.FeedCateData

/**
 * One page per feed category of the home tabs: a web page for H5 categories, else the feed list.
 * Each page gets its category as the "cate" argument.
 */
internal class FeedPagerAdapter(fragment: Fragment) :
    FragmentStatePagerAdapter(fragment.childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var cateList: List<FeedCateData> = emptyList()

    /** The list shown before the last change. */
    var previousList: List<FeedCateData> = emptyList()

    override fun getCount(): Int = cateList.size

    override fun getItem(position: Int): Fragment {
        val cate = cateList[position]
        val args = Bundle()
        args.putParcelable("cate", cate)
        return if (cate.isH5()) {
            args.putString("url", cate.url)
            FeedCateWebFragment().apply { arguments = args }
        } else {
            FeedListFragment().apply { arguments = args }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? = cateList.getOrNull(position)?.title

    /**
     * A page whose category is still in the list moves to its new index; any other page is
     * dropped, so a changed list does not show stale pages.
     */
    override fun getItemPosition(obj: Any): Int {
        val cate = (obj as? Fragment)?.arguments?.getParcelable<FeedCateData>("cate")
        val index = cateList.indexOf(cate)
        return if (index >= 0) index else POSITION_NONE
    }
}
