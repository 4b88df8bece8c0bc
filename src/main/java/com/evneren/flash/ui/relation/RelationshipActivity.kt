/*
 * Hosts a two-page pager with the follow and fans lists for the uid passed in the intent.
 * setContentView triggers onContentChanged, which installs the pager adapter and the tab
 * listeners. So onCreate must read the extras before that call and select the starting tab after
 * it. Page and tab selections are both reported through BiUtil.
 */
package com.evneren.flash.ui.relation

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.evneren.flash.R
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil

@BiPage(enabled = false)
class RelationshipActivity : BaseActivity() {

    private var isMaster: Boolean = false
    private var uid: String = ""

    private val cachedViews: HashMap<Int, View> = HashMap()

    /**
     * Views are cached per id; a lookup that finds nothing is not cached and is repeated on the
     * next call.
     */
    fun findCachedViewById(nId: Int): View? = cachedViews[nId]
            ?: findViewById<View>(nId)?.also { cachedViews[nId] = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isMaster = intent.getBooleanExtra("isMaster", false)
        // uid is read before setContentView because onContentChanged builds the pager adapter from
        // it.
        uid = intent.getStringExtra("uid") ?: ""
        setContentView(R.layout.activity_relationship)
        // The "tab" extra defaults to 0, the follow page; ViewPager clamps an index past the last
        // page to the last page.
        val tab = intent.getIntExtra("tab", 0)
        (findCachedViewById(R.id.viewPager) as ViewPager).setCurrentItem(tab, false)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        (findCachedViewById(R.id.viewPager) as ViewPager)
                .setAdapter(RelationPagerAdapter(uid, this, supportFragmentManager))
        (findCachedViewById(R.id.tabLayout) as TabLayout)
                .setupWithViewPager(findCachedViewById(R.id.viewPager) as ViewPager)

        (findCachedViewById(R.id.viewPager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Every page change records click_122 without tab details; tab selections also
                // record it with the tab id and name.
                BiUtil.trackClick("click_122")
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        (findCachedViewById(R.id.tabLayout) as TabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // setupWithViewPager links the tabs to the pager, so this also fires when the user
            // swipes. Position 0 reports the follow tab and any other position the fans tab,
            // whatever isMaster holds.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                val position = tab.position
                if (isMaster) {
                    when(position) {
                        0 -> BiUtil.trackClick("click_122", tabId = "follow", tabName = "关注")
                        else -> BiUtil.trackClick("click_122", tabId = "fans", tabName = "粉丝")
                    }
                } else {
                    when(position) {
                        0 -> BiUtil.trackClick("click_122", tabId = "follow", tabName = "关注")
                        else -> BiUtil.trackClick("click_122", tabId = "fans", tabName = "粉丝")
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * Under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED.
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for that position.
     */
    class RelationPagerAdapter(private val uid: String, val context: Context, fm: FragmentManager) :
            FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = 2

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) {
                context.getString(R.string.text_follow)
            } else {
                context.getString(R.string.text_fans)
            }
        }

        override fun getItem(position: Int): Fragment {
            return if (position == 0) {
                RelationFollowListFragment.create(uid)
            } else {
                FansListFragment.create(uid)
            }
        }
    }

    companion object
}
