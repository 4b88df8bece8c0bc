/*
 * Shows one ResWorkListFragment per CreationTemplateTab in a ViewPager linked to a TabLayout. The
 * tabs come from viewModel.templateTabs. Each emission replaces the adapter's list and calls
 * notifyDataSetChanged, and the adapter's position map decides which existing pages are rebuilt.
 * Selecting a page, receiving a non-empty tab list and pressing the title bar's back button each
 * send a BiRules event carrying a tab id.
 */
package com.evneren.flash.ui.creation.res

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.evneren.flash.R
import com.evneren.flash.model.creation.CreationTemplateTab
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.widget.TitlebarView

@BiPage(displayEvent = "disp_022", quitEvent = "quit_022")
class WorkSelectorFragment : ResTabFragment() {
    companion object {}

    override fun getTabName(): String = resources.getString(R.string.res_selector_tab_dub)

    override fun getTabId(): String = "work_tab"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_work_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = TabPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // Keeps up to four pages on each side of the current page attached instead of destroying
        // them.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 4
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // A position outside the current tab list returns without tracking anything.
                val tabFeedData = adapter.tabs.getOrNull(position) ?: return
                var tabId = tabFeedData.tabId.toString()
                BiRules.trackEvent(
                    "click,theme_work,theme_work_tab,401",
                    tabId
                )
            }

        })
        // Tab labels are taken from the adapter's getPageTitle.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<TabLayout>(R.id.tabLayout).apply {
            isTabIndicatorFullWidth = false
        }
        // Logs the close event before returning false to TitlebarView.
        requireView().findViewById<TitlebarView>(R.id.workSelectorTitleBar).onBackClickListener = {
            BiRules.trackEvent("click,theme,shut,400", "work_tab")
            false
        }
        // Observing with viewLifecycleOwner ties the observer to the view, so it is removed when
        // the view is destroyed.
        viewModel.templateTabs.observe(viewLifecycleOwner) {
            adapter.tabs = it
            adapter.notifyDataSetChanged()
            // ViewPager does not call onPageSelected for the page shown at start, so the first
            // tab's id is tracked here on every non-empty emission.
            if (it.isNotEmpty()) {
                var tabId = it.first().tabId.toString()
                BiRules.trackEvent(
                    "click,theme_work,theme_work_tab,401",
                    tabId
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * With this behavior, only the page on screen reaches RESUMED, and the other attached pages
     * stop at STARTED.
     */
    class TabPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        var tabs = listOf<CreationTemplateTab>()
            set(value) {
                field = value
                // Clearing the map makes every fragment built for the previous list return
                // POSITION_NONE at the next notifyDataSetChanged, so each page is rebuilt for the
                // new tabs.
                fragmentPositions.clear()
            }
        private val fragmentPositions = mutableMapOf<Int, Int>()

        override fun getItem(position: Int): Fragment {
            var type = tabs[position].tabId
            val title = tabs[position].title
            // Records the position under the fragment's hashCode, which getItemPosition reads
            // back.
            return ResWorkListFragment.make(type, title).also { fragment ->
                fragmentPositions[fragment.hashCode()] = position
            }
        }

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabs[position].title
        }

        /**
         * Fragments made by getItem for the current tab list keep their recorded position across
         * notifyDataSetChanged; setting tabs clears the map. Any
         * fragment not in the map returns POSITION_NONE and is replaced.
         */
        override fun getItemPosition(`object`: Any): Int {
            // Fragment.hashCode is final and identity-based, so each key belongs to one fragment
            // instance.
            return fragmentPositions[`object`.hashCode()] ?: POSITION_NONE
        }
    }
}
