/*
 * Hosts the home feed as a ViewPager of category pages with a linked TabLayout, along with login,
 * avatar and create buttons and an optional floating promotion icon. An activity-scoped
 * FeedViewModel drives the screen through four LiveData observers bound to the view lifecycle. The
 * category list feeds the pager adapter, while the avatar, login state and float-window data
 * update the header and the overlay. Double taps on a tab or on the title bar are passed to the
 * view model with a page index. The tab layout's selected flag marks that the pager has been
 * dragged, which decides whether a tap on the current tab is tracked or only clears the mark. The
 * float icon switches between an expanded state and a half-hidden state, and a tap while it is
 * expanded opens its target in a browser or a WebView.
 */
package com.evneren.flash.ui.home

import android.content.Context
import android.content.Intent
import android.database.DataSetObserver
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import cn.almenex.common.utils.LifecycleActionQueue
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.fenvezo.player.util.ResourceLoader.thumbnailUrl
import com.google.android.material.tabs.TabLayout
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.model.FloatWindowData
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.widget.TabScaleListener
import com.evneren.flash.widget.TitlebarView

class FeedCateFragment :  ViewModelSupportFragment() {
    
    private lateinit var viewModel: FeedViewModel
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity, so this fragment shares one FeedViewModel with anything else in
        // the same activity that asks through the same factory. It is fetched in onAttach so it
        // exists before onViewCreated registers the observers.
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory).get(FeedViewModel::class.java)
    }
    
    /**
     * Recreated in every onViewCreated, so it belongs to the current view. The companion helpers
     * read it and treat null as having no categories.
     */
    private var adapter: FeedPagerAdapter? = null
    
    /**
     * Its tab scaling is reset through dataObserver whenever the adapter's data changes.
     */
    private var pageChangeListener: TabScaleListener? = null
    private val lifecycleHelper = LifecycleActionQueue(this)
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so an adapter that has been replaced no
        // longer holds dataObserver.
        adapter?.unregisterDataSetObserver(dataObserver)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh adapter is created for each view and registered before it is attached, so the
        // first data change already resets the tab scales.
        adapter = FeedPagerAdapter(this)
        adapter?.registerDataSetObserver(dataObserver)
        // Keeps two pages on each side of the current one alive, so neighbouring categories are
        // not rebuilt when swiping back.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 2
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // The tab layout takes its tabs from the pager adapter. Pager swipes also select tabs,
        // which runs the tab listener below.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<TitlebarView>(R.id.titlebarView).onDblClickListener = (object : View.OnClickListener {
            override fun onClick(v: View) {
                    // The title bar's double click is reported for whichever page is showing at
                    // that moment.
                    viewModel.onDoubleClick(requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
                }
        })
        // Both this listener and the visibility listener below receive every page change.
        pageChangeListener = TabScaleListener(requireView().findViewById(R.id.tabLayout)).also {
            requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(it)
        }
        
        // 添加页面切换监听，用于控制侧边浮动图标的显示
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                try {
                    // getOrNull keeps a position past the end of the list from throwing and skips
                    // the update instead.
                    val cateData = adapter?.cateList?.getOrNull(position)
                    if (cateData != null) {
                        // 根据是否是H5来控制侧边图标的显示
                        val homeSideFloatView = this@FeedCateFragment.view?.findViewById<FrameLayout>(R.id.homeSideFloatView)
                        if (homeSideFloatView != null) {
                            // H5 categories hide the side float icon and all other categories show
                            // it. showFloatWindow applies the same rule when the icon first
                            // appears.
                            homeSideFloatView.isVisible = !cateData.isH5()
                        }
                    }
                } catch (e: Exception) {
                    ExceptionUtils.reportException(e)
                }
            }
            
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Dragging marks the tab layout as selected, so the next tap on the current tab
                // only clears that mark instead of being tracked.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    requireView().findViewById<TabLayout>(R.id.tabLayout).isSelected = true
                }
            }
        })
        
        // Starts marked, so the first reselect tap after the view is created is not tracked
        // either.
        requireView().findViewById<TabLayout>(R.id.tabLayout).isSelected = true
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            private var lastTapTime: Long = 0L // 记录上一次点击的时间
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing on unselect means a pending tap on one tab is never paired with a later
                // selection somewhere else.
                lastTapTime = 0
            }
            
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) return
                val now = SystemClock.elapsedRealtime()
                // Example: a tap selects tab 2 at 10000 ms, which stores 10000. A second tap at
                // 10500 ms arrives here through onTabReselected; 500 < 800, so the double click
                // fires for position 2 and the time is cleared, and a third quick tap starts a new
                // pair instead of firing again. A selection made by swiping the pager also stores
                // a time.
                if (lastTapTime > 0 && now - lastTapTime < 800) {
                    lastTapTime = 0 // 重置标志位
                    // 处理双击事件
                    viewModel.onDoubleClick(tab.position)
                    return
                } else {
                    lastTapTime = now // 记录点击时间
                }
            }
            
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // A tap on the selected tab pairs with the tap before it, as a selection does.
                onTabSelected(tab)
                if (tab == null) return
                // The double-tap check above runs first on every reselect. This branch then either
                // consumes the drag mark or, when the pager has not been dragged since, records a
                // tab click.
                if (requireView().findViewById<TabLayout>(R.id.tabLayout).isSelected) {
                    // 标题栏处于选中状态，将页面置为正常状态
                    requireView().findViewById<TabLayout>(R.id.tabLayout).isSelected = false
                } else {
                    try {
                        val position = tab.position
                        // A missing category still produces a click event, with an empty tab id
                        // and a null name and page.
                        val newsData = adapter?.cateList?.getOrNull(position)
                        BiUtil.trackClick("click_001",
                            tab.view,
                            tabId = newsData?.id ?: "", 
                            tabName = newsData?.title, 
                            pageName = newsData?.sceneInfo?.scenceId
                        )
                    } catch (e: Exception) {
                        ExceptionUtils.reportException(e)
                    }
                }
            }
        })
        requireView().findViewById<ImageView>(R.id.homeAvatarView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val context = requireContext()
                // For a logged-in user the tap sets loginRequest for its observers; everyone else
                // is sent to the login screen. Both tracking calls below run in either case.
                if (viewModel.isLoggedIn()) {
                    viewModel.loginRequest.value = true
                } else {
                    AppRouter.openLogin(context)
                }
                BiTracker.trackPageClick("001", "feed_rec", "account", keyValueMap = emptyMap())
                
                BiUtil.trackClick("click_004",
                        v,
                        this@FeedCateFragment,
                        destinationPage = "com.evneren.flash.ui.login.LoginActivity"
                    )
            }
        })
        // Visible only while logged out, as set by LoginStateObserver, and always opens login.
        requireView().findViewById<ImageView>(R.id.showLoginBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val context = requireContext()
                AppRouter.openLogin(context)
                BiTracker.trackPageClick("001", "feed_rec", "login", keyValueMap = emptyMap())
                
                BiUtil.trackClick("click_004",
                        v,
                        this@FeedCateFragment,
                        destinationPage = "com.evneren.flash.ui.login.LoginActivity"
                    )
            }
        })
        requireView().findViewById<ImageView>(R.id.createButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Logged-out users go to login with a click event that names the login page.
                // Logged-in users get the same event id naming the resource selector, plus a
                // release event.
                if (!viewModel.isLoggedIn()) {
                    
                    BiUtil.trackClick("click_005",
                            v,
                            this@FeedCateFragment,
                            destinationPage = "com.evneren.flash.ui.login.LoginActivity"
                        )
                    AppRouter.openLogin(requireContext())
                    return
                }
                
                BiUtil.trackClick("click_005",
                        v,
                        this@FeedCateFragment,
                        destinationPage = "com.evneren.flash.ui.creation.res.ResSelectorActivity"
                    )
                BiRules.trackEvent("click,feed_rec,release,001", emptyMap())
                AppRouter.openResSelector(requireContext())
            }
        })
        // The observers are tied to viewLifecycleOwner, so they stop with the view and their
        // requireView calls only run while it exists.
        viewModel.cateList.observe(viewLifecycleOwner, FeedListObserver(this))
        viewModel.avatarUrl.observe(viewLifecycleOwner, AvatarObserver(this))
        viewModel.loginState.observe(viewLifecycleOwner, LoginStateObserver(this))
        viewModel.floatWindow.observe(viewLifecycleOwner, FloatWindowObserver(this))
    }
    
    override fun onDestroy() {
        super.onDestroy()
    }
    
    override fun onResume() {
        super.onResume()
    }
    
    /**
     * 处理浮窗点击跳转
     */
    private fun handleFloatJump(floatWindowData: FloatWindowData) {
        // Only objType 1 leads anywhere; for any other type the tap does nothing.
        if (floatWindowData.objType != 1) {
            return
        }
        val jumpUrl = floatWindowData.jumpUrl
        val jumpType = floatWindowData.jumpType
        // jumpType 1 opens an external browser and 2 opens an in-app WebView titled with the
        // float's title, or empty if that is null. Any other value is ignored, and so is a null
        // jumpUrl in either branch.
        if (jumpType == 1) {
            // 使用系统浏览器打开
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(jumpUrl ?: return)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // startActivity throws when no app can handle the URL; the failure is logged instead
            // of crashing.
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Logger.errorWithThrowable(TAG, "打开浏览器失败:$jumpUrl", e)
            }
        } else if (jumpType == 2) {
            // 使用webView打开
            val context = requireContext()
            AppRouter.openWebView(context,
                jumpUrl ?: return,
                floatWindowData.title ?: ""
                )
        }
    }
    
    /**
     * 显示浮窗广告页
     */
    private class FloatWindowObserver(private val fragment: FeedCateFragment) : Observer<FloatWindowData?> {
        override fun onChanged(floatWindowData: FloatWindowData?) {
            if (floatWindowData != null) {
                // 这里需要使用已有的布局，然后赋值显示
                val floatWindowViewStub = fragment.requireView().findViewById<ViewStub?>(R.id.floatWindowViewStub)
                if (floatWindowViewStub != null) {
                    showFloatWindow(fragment, floatWindowData)
                }
            } else {
                // 移除浮窗
                removeFloatWindow(fragment)
            }
        }
    }
    
    private class LoginStateObserver(private val fragment: FeedCateFragment) : Observer<Boolean> {
        override fun onChanged(loggedIn: Boolean) {
            // The login button and the avatar never show together: logged out shows only the
            // button, and logged in shows only the avatar.
            fragment.requireView().findViewById<ImageView>(R.id.showLoginBtn).visibility = if (!loggedIn) View.VISIBLE else View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.homeAvatarView).visibility = if (!loggedIn) View.GONE else View.VISIBLE
        }
    }
    
    private class AvatarObserver(private val fragment: FeedCateFragment) : Observer<String?> {
        // 加载头像
        override fun onChanged(avatarPath: String?) {
            // A null, empty or whitespace path falls back to the bundled avatar without a network
            // load.
            if (avatarPath.isNullOrBlank()) {
                fragment.requireView().findViewById<ImageView>(R.id.homeAvatarView).setImageResource(R.drawable.img_avatar)
                return
            }
            val imageView = fragment.requireView().findViewById<ImageView>(R.id.homeAvatarView)
            // The view's layout width is used for both thumbnail dimensions, so an avatar 96 px
            // wide requests thumbnailUrl(96, 96). The image is then center-cropped and given white
            // rounded corners.
            val size = imageView.layoutParams.width
            Glide.with(fragment)
                .load(avatarPath.thumbnailUrl(size, size))
                .transforms(CenterCrop(), RoundedCornersTransformation(Color.WHITE))
                .error(R.drawable.img_avatar)
                .placeholder(R.drawable.img_avatar)
                .into(fragment.requireView().findViewById<ImageView>(R.id.homeAvatarView))
        }
    }
    
    private class FeedListObserver(private val fragment: FeedCateFragment) : Observer<List<FeedCateData>> {
        override fun onChanged(cateList: List<FeedCateData>) {
            // The old list is kept in previousList before it is replaced. notifyDataSetChanged
            // then rebuilds the pages and tabs and triggers dataObserver to reset the tab scales.
            // Without an adapter the list is dropped, but the display event below is still sent
            // with every category id.
            fragment.adapter?.let { adapter ->
                adapter.previousList = adapter.cateList
                adapter.cateList = cateList
                adapter.notifyDataSetChanged()
            }
            BiUtil.trackShowOrPopDisplay("show_006",
                    fragment,
                    value = *cateList.map { it.id }.toTypedArray()
                )
        }
    }
    
    /**
     * 关闭浮窗广告页点击
     */
    private class CloseFloatClickListener(
        private val fragment: FeedCateFragment,
        private val floatWindowData: FloatWindowData
    ) : View.OnClickListener {
        /**
         * Closing only slides the side icon half out of view. The icon stays attached and can be
         * expanded again through SideFloatClickListener.
         */
        override fun onClick(v: View) {
            // 隐藏浮窗广告页
            hideFloatWindow(fragment)
            BiRules.trackEvent ("click,feed_rec,activity_guide_shut,001,2001", floatWindowData.id ?: "")
            BiUtil.trackPopClick("popclick_003",
                    v,
                    "home_float_icon",
                    value = arrayOf(floatWindowData.id ?: "0")
                )
        }
    }
    
    /**
     * 侧边浮动图标点击,用于滑开侧方的图标
     */
    private class SideFloatClickListener(
        private val fragment: FeedCateFragment,
        private val floatWindowData: FloatWindowData
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // The view's selected flag records whether the icon is expanded. When collapsed, a tap
            // slides it back to translationX 0 over 250 ms and marks it selected. When expanded, a
            // tap follows the float's jump target. Each path reports its own events for the float
            // id, sending "0" when the id is null.
            val isSelected = v.isSelected
            if (!isSelected) {
                BiRules.trackEvent("click,feed_rec,activity_guide_abbreviate,001,2001", floatWindowData.id ?: "")
                BiUtil.trackPopClick("popclick_002",
                    v,
                    "home_float_icon",
                    value = arrayOf(floatWindowData.id ?: "0")
                )
                v.isSelected = true
                v.animate().translationX(0f).setDuration(250).start()
            } else {
                BiRules.trackEvent ("click,feed_rec,activity_guide_complete,001,2001", floatWindowData.id ?: "")
                // 进行页面跳转
                BiUtil.trackPopClick("popclick_001",
                    v,
                    "home_float_icon",
                    value = arrayOf(floatWindowData.id ?: "0")
                )
                handleFloatWindow(fragment, floatWindowData)
            }
        }
    }
    /**
     * Declared as a property, so it already exists when onViewCreated registers it. A change and
     * an invalidation both reset the tab scales after any list swap.
     */
    private val dataObserver = object : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            pageChangeListener?.resetTabScales()
        }
        override fun onInvalidated() {
            super.onInvalidated()
            pageChangeListener?.resetTabScales()
        }
    }
    
    companion object {
        
        private const val TAG = "HomeFragment"
        /**
         * Divides the side icon's width when it slides out, so a value of 2 leaves half of the
         * icon on screen.
         */
        private const val TRANSLATION_OUT_RATE = 2.0f
        
        /**
         * 显示浮窗广告页
         */
        private fun showFloatWindow(fragment: FeedCateFragment, floatWindowData: FloatWindowData) {
            // 显示浮窗广告页
            fragment.requireView().findViewById<ViewStub?>(R.id.floatWindowViewStub)?.visibility = View.VISIBLE
            // The events carry the float id and the id and title of the category currently on
            // screen, or empty strings when none is found.
            BiRules.trackEvent("show,feed_rec,activity_guide,001,2001", floatWindowData.id ?: "")
            BiUtil.trackShowOrPopDisplay("popdisp_001",
                    fragment,
                    "home_float_icon",
                    itemTitle = floatWindowData.title,
                    tabId = adapter(fragment)?.cateList?.getOrNull(fragment.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)?.id ?: "",
                    tabName = adapter(fragment)?.cateList?.getOrNull(fragment.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)?.title ?: "",
                    value = *arrayOf(floatWindowData.id ?: "0")
                )
            fragment.requireView().findViewById<ImageView>(R.id.closeBtn).setOnClickListener(CloseFloatClickListener(fragment, floatWindowData))
            // A failed image load is logged and does not stop the rest of the setup. A null
            // titleImage leaves the image view untouched.
            try {
                floatWindowData.titleImage?.let {
                    Glide.with(fragment).load(it)
                        .error(R.drawable.ic_loading_error)
                        .into(fragment.requireView().findViewById<ImageView>(R.id.homeActivityImageView))
                }
            } catch (e: Throwable) {
                Logger.reportError(TAG, "showFloatView load image", e)
            }
            // The icon starts expanded, so its first tap opens the target and the close button
            // slides it half away.
            fragment.requireView().findViewById<FrameLayout>(R.id.homeSideFloatView).apply {
                // 默认展开
                isSelected = true
                setOnClickListener(SideFloatClickListener(fragment, floatWindowData))
            }
            
            // 根据当前分类控制侧边图标的显示
            try {
                // Repeats the H5 rule from onPageSelected for the page already showing, because no
                // page change fires when the icon first appears.
                val cateData = adapter(fragment)?.cateList?.getOrNull(fragment.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
                if (cateData != null) {
                    fragment.view?.findViewById<FrameLayout>(R.id.homeSideFloatView)?.let {
                        it.isVisible = !cateData.isH5()
                    }
                }
            } catch (e: Exception) {
                // 忽略异常
            }
        }
        
        /**
         * 移除浮窗广告页
         */
        private fun removeFloatWindow(fragment: FeedCateFragment) {
            // Detaches the side icon instead of hiding it. When the view or the icon is already
            // gone, nothing happens.
            val sideFloatView = fragment.view?.findViewById<FrameLayout>(R.id.homeSideFloatView)
            (sideFloatView?.parent as? ViewGroup)?.removeView(sideFloatView)
        }
        
        /**
         * 隐藏浮窗广告页
         */
        private fun hideFloatWindow(fragment: FeedCateFragment) {
            // Only an expanded icon slides out. With a width of 120 px it moves 120 / 2 = 60 px to
            // the right over 250 ms and is marked collapsed, so a second close tap does nothing.
            val floatSide = fragment.view?.findViewById<FrameLayout>(R.id.homeSideFloatView) ?: return
            // 收回动画
            if (floatSide.isSelected) {
                floatSide.apply {
                    isSelected = false
                    // 动画，向右移动一半至部分消失
                    animate().translationX(width / TRANSLATION_OUT_RATE).setDuration(250).start()
                }
            }
        }
        
        private fun handleFloatWindow(fragment: FeedCateFragment, floatWindowData: FloatWindowData) {
            // Sends a tap on the expanded icon to handleFloatJump on the given fragment.
            fragment.handleFloatJump(floatWindowData)
        }
        
        /**
         * Returns the fragment's current adapter, which is null before onViewCreated, so callers
         * fall back to empty tab ids and names.
         */
        private fun adapter(fragment: FeedCateFragment): FeedPagerAdapter? {
            return fragment.adapter
        }
        
    }
    
    

}
