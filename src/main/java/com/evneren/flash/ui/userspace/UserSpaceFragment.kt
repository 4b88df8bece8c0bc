/*
 * Builds the user-space screen, which shows a profile header, a tag list, a banner, a wallet area
 * and a two-page pager whose pages are driven by shared view models. onAttach fetches the view
 * models, all scoped to the activity, and registers observer classes that receive this fragment
 * and call back into its internal helpers such as updateUserTags, setWalletVisible and
 * showNewFansTip. onViewCreated wires the clicks, the pull-to-refresh and load-more actions, the
 * tab and page tracking, and an app-bar offset listener. As the header collapses, that listener
 * fades the large follow button, user name and avatar into the title-bar copies and tints the
 * title bar.
 */
package com.evneren.flash.ui.userspace

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import cn.almenex.common.utils.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.model.BannerData
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.feed.BannerAdapter
import com.evneren.flash.ui.profile.AvatarViewModel
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.widget.FlashViewPager
import com.evneren.flash.widget.TitlebarView
import com.evneren.flash.widget.WrapHeightAppBarLalyout
import com.evneren.flash.widget.banner.BannerView
import com.evneren.imagepicker.ImageSelector
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

open class UserSpaceFragment : ViewModelSupportFragment() {

    /**
     * Scoped to the activity, so other fragments of the same activity that ask the same factory
     * get this same instance.
     */
    lateinit var viewModel: UserSpaceViewModel
    private lateinit var userWorksViewModel: UserWorksViewModel
    internal lateinit var lemonWorksViewModel: LemonFeedViewModel
    private lateinit var avatarViewModel: AvatarViewModel
    private lateinit var walletViewModel: WalletViewModel

    /**
     * Built in onAttach and handed to the banner view in onViewCreated. Its click handler reads
     * the BannerData from the clicked view's tag.
     */
    internal lateinit var bannerListAdapter: BannerAdapter

    /**
     * View models and observers are set up here, before onCreateView, so the banner adapter and
     * the observers already exist when the view is created.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProviders.of(
            requireActivity(),
            viewModelProviderFactory
        ).get(UserSpaceViewModel::class.java)
        userWorksViewModel= ViewModelProviders.of(
            requireActivity(),
            viewModelProviderFactory
        ).get(UserWorksViewModel::class.java)
        lemonWorksViewModel= ViewModelProviders.of(
            requireActivity(),
            viewModelProviderFactory
        ).get(LemonFeedViewModel::class.java)
        avatarViewModel = ViewModelProviders.of(
            requireActivity(),
            viewModelProviderFactory
        ).get(AvatarViewModel::class.java)
        walletViewModel = ViewModelProviders.of(
            requireActivity(),
            viewModelProviderFactory
        ).get(WalletViewModel::class.java)

        val inflater = LayoutInflater.from(context)
        bannerListAdapter = BannerAdapter(inflater, View.OnClickListener {
            // Clicks on views whose tag is not a BannerData are ignored, with no tracking and no
            // navigation.
            val data = it.tag as? BannerData ?: return@OnClickListener
            BiUtil.trackClick("click_100", it, value = arrayOf<Any?>(data.id))
            AppRouter.openBanner(viewModel.context, data)
        }, { _, _ -> })
        val screenDensity = resources.displayMetrics.density
        // Each observer is registered with the fragment, not its view, as lifecycle owner, and
        // receives the fragment so that it can update the views.
        viewModel.receiveLabel.observe(this, LemonCountObserver(this))
        viewModel.lemonCountText.observe(this, TabTitleObserver(this))
        viewModel.spaceInfo.observe(this,UserInfoObserver(this, screenDensity))
        viewModel.followButtonState.observe(this,FollowStateObserver(this))
        viewModel.signatureData.observe(this,DescriptionObserver(this))
        viewModel.tagListData.observe(this,UserTagsObserver(this))
        viewModel.followResult.observe(this,UserSpaceStateObserver(this))
        viewModel.loadingState.observe(this,RefreshStateObserver(this))
        viewModel.followEnabledData.observe(this,PublishTipObserver(this,screenDensity))
        avatarViewModel.uploading.observe(this,LoadingObserver(this))
        viewModel.bannerList.observe(this,BannerListObserver(this))
        viewModel.fansRedDot.observe(this,OwnerFlagObserver(this))
    }

    /**
     * Two placeholder titles, one per pager page (index 0 and 1), kept as a mutable list so the
     * entries can be replaced later.
     */
    internal val titles: MutableList<CharSequence> = mutableListOf("", "")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_space, container, false)
    }

    /**
     * Lazy, so the dialog is only built the first time it is used, after a context is available.
     */
    val loadingDialog by lazy {
        LoadingDialog(this.requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top padding scales with screen width. For example, a 1080 px wide screen gives 96 *
        // 1080 / 375 = 276.48, which truncates to 276 px.
        requireView().findViewById<ConstraintLayout>(R.id.relativeLayout).setPadding(0, (96 * resources.displayMetrics.widthPixels / 375f).toInt(), 0, 0)
        requireView().findViewById<WrapHeightAppBarLalyout>(R.id.appBarLayout).addOnOffsetChangedListener(offsetListener)
        requireView().findViewById<TextView>(R.id.publishButton).setOnClickListener {
            // lastRefreshTime is zeroed before leaving the screen. onResume calls
            // viewModel.refresh() when the user comes back.
            viewModel.lastRefreshTime=0L
            AppRouter.openResSelector(activity!!)
            BiUtil.trackClick("click_099",it)
        }
        // A pull to refresh reloads all four data sources at once: space info, both work lists and
        // the wallet.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshLayout ->
            viewModel.refresh(true)
            userWorksViewModel.refresh()
            lemonWorksViewModel.refresh()
            walletViewModel.refresh(true)
        }
        // Load more goes only to the list of the visible page: page 0 is the user's works, and any
        // other page is the lemon feed.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { refreshLayout ->
            if (requireView().findViewById<FlashViewPager>(R.id.viewPager).currentItem == 0) {
                userWorksViewModel.loadMore()
            }else{
                lemonWorksViewModel.loadMore()
            }
        }
        requireView().findViewById<FlexboxLayout>(R.id.userTagsLayout).setOnClickListener {
            AppRouter.openTagSetting(this)
            BiUtil.trackClick("click_098",it)
            viewModel.lastRefreshTime=0L
        }
        requireView().findViewById<TextView>(R.id.editProfileButton).setOnClickListener {
            AppRouter.startProfileEdit(requireActivity())
            BiUtil.trackClick("click_095",it)
            viewModel.lastRefreshTime=0L
        }
        requireView().findViewById<ImageView>(R.id.btnMore).setOnClickListener {
            AppRouter.startMore(requireActivity())
            BiUtil.trackClick("click_101",it)
        }
        // This is the header the layout already has. When it exists, it is wrapped below so that
        // only onMoving changes.
        val header = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshHeader
        Glide.with(this)
            .load(R.drawable.img_userspace_header)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true).into(requireView().findViewById<ImageView>(R.id.headerBgImage))
        if (header != null) {
            // Read once, before any drag, so every later height is the base height plus the
            // current offset and never grows on top of itself.
            val maxHeight = (requireView().findViewById<ImageView>(R.id.headerBgImage).layoutParams).height
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setRefreshHeader(object : RefreshHeader by header {
                    /**
                     * 头部移动时（offset 头部偏移量），按偏移量拉伸背景图
                     */
                    override fun onMoving(
                        isDragging: Boolean,
                        percent: Float,
                        offset: Int,
                        height: Int,
                        maxDragHeight: Int
                    ) {
                        // For example, a 300 px background with a 120 px pull offset is stretched
                        // to 420 px. At offset 0 it returns to 300 px.
                        this@UserSpaceFragment.view?.findViewById<ImageView>(R.id.headerBgImage)?.layoutParams?.height = maxHeight + offset
                        this@UserSpaceFragment.view?.findViewById<ImageView>(R.id.headerBgImage)?.requestLayout()
                    }
                })
        }
        // The large follow button and the title-bar copy both call the same handler. The offset
        // listener decides which of the two is visible and clickable.
        requireView().findViewById<TextView>(R.id.followButton).setOnClickListener {
            viewModel.onFollowClick(it)
        }
        requireView().findViewById<TextView>(R.id.tbFollowButton).setOnClickListener {
            viewModel.onFollowClick(it)
        }
        // The pager's adapter is not set here; tabs mirror whatever adapter the pager holds and
        // follow its changes (the titles come later, see UserInfoObserver and TabTitleObserver).
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<FlashViewPager>(R.id.viewPager), true)
        // Tab selections are tracked only for the owner, and only while the fragment is resumed.
        // Position 0 maps to click_104 and every other position to click_105.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(p0: TabLayout.Tab?) {
                if(p0==null){
                    return
                }
                if(!isResumed || !viewModel.isOwner){
                    return
                }
                if(p0.position == 0){
                    BiUtil.trackClick("click_104")
                }else{
                    BiUtil.trackClick("click_105")
                }
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {

            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

        })
        // Page changes are tracked with the same two events for the owner, whether the change came
        // from a swipe or a tab tap.
        requireView().findViewById<FlashViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                if(!viewModel.isOwner){
                    return
                }
                if(p0 == 0){
                    BiUtil.trackClick("click_104")
                }else{
                    BiUtil.trackClick("click_105")
                }

            }

        })
        requireView().findViewById<BannerView>(R.id.bannerView).setAdapter(bannerListAdapter)
        // The fans list is opened with an extra argument of 1. The follow list below uses the
        // method's default.
        requireView().findViewById<LinearLayout>(R.id.fansNumLayout).setOnClickListener {
            if(viewModel.isOwner){
                BiUtil.trackClick("click_103",it)
            }else{
                BiUtil.trackClick("click_117")
            }
            viewModel.openUserList(it, 1)
        }
        requireView().findViewById<LinearLayout>(R.id.followNumLayout).setOnClickListener {
            if(viewModel.isOwner){
                BiUtil.trackClick("click_102",it)
            }else{
                BiUtil.trackClick("click_116")
                BiRules.trackEvent("click,personal_space_guest,follow_num,350")
            }
            viewModel.openUserList(it)
        }
    }

    /**
     * Request code 1 is the one pickAvatar passes to the image selector. Only a successful result
     * that carries data starts an upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val selectedList = ImageSelector.onResult(requestCode, resultCode, data) ?: return
            // When several images come back, only the last one is uploaded as the avatar.
            val selectedPath = selectedList.lastOrNull()
            if (selectedPath != null) {
                this@UserSpaceFragment.avatarViewModel.uploadAvatar(selectedPath)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, including the return from the editors opened by the
        // click handlers.
        viewModel.refresh()
    }

    /**
     * Clears the tags and rebuilds them. An empty list leaves the layout empty. Each view is
     * inflated against the flexbox without attaching it, so it gets the flexbox's layout params,
     * and is then added explicitly.
     */
    internal fun updateUserTags(tags: List<CharSequence>) {
        val inflater = LayoutInflater.from(requireContext())
        requireView().findViewById<FlexboxLayout>(R.id.userTagsLayout).removeAllViews()
        for (tag in tags) {
            val tagView = inflater.inflate(
                R.layout.item_user_space_user_tag,
                requireView().findViewById<FlexboxLayout>(R.id.userTagsLayout),
                false
            ) as TextView
            tagView.text = tag
            requireView().findViewById<FlexboxLayout>(R.id.userTagsLayout).addView(tagView)
        }
    }

    /**
     * The flag is always stored on walletViewModel, but the views change only when visible is
     * true.
     */
    internal fun setWalletVisible(visible: Boolean) {
        walletViewModel.walletVisible = visible
        if (visible) {
            // 显示钱包区域（首次会展开 ViewStub）
            if (requireView().findViewById<ViewStub>(R.id.userspaceWalletStub) != null) {
                requireView().findViewById<ViewStub>(R.id.userspaceWalletStub)?.let { it.isVisible = true }
            }
            requireView().findViewById<FrameLayout>(R.id.userspaceWalletLayout)?.let { it.isVisible = visible }
        }
    }

    internal fun pickAvatar(view: View) {
        AppRouter.openImageSelector(this, 1, true)
        BiUtil.trackClick("click_084", view)
    }

    internal fun showNewFansTip(show: Boolean) {
        // GONE rather than INVISIBLE, so the dot takes no space while it is hidden.
        requireView().findViewById<View>(R.id.newFansTipDot).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Recomputes the collapse effects on every app-bar offset change. Window positions are cached
     * in fields that start at -1, and each is measured again while any of its coordinates is still
     * 0 or less.
     */
    private val offsetListener = object : AppBarLayout.OnOffsetChangedListener {
        private val avatarLocation = intArrayOf(-1, -1)
        private val tinyAvatarLocation = intArrayOf(-1, -1)
        private  val tmpLocation = intArrayOf(-1, -1)
        private val nameLocation = intArrayOf(-1, -1)
        // The user name's first measured window position. It serves as the start point for the
        // name's fade and slide.
        private var baseNameY = -1
        private var baseNameX = -1
        // The scroll distance at which the title-bar tint begins: the header layout's top minus
        // the title bar's top padding.
        private var baseHeaderOffset = -1
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            // Offset changes can arrive after the view is destroyed. The call returns early in
            // that case.
            val userAvatarView = view?.findViewById<ImageView>(R.id.userAvatarView) ?: return
            if (avatarLocation[0] <= 0 || avatarLocation[1] <= 0) {
                userAvatarView.getLocationInWindow(avatarLocation)
            }
            if (tinyAvatarLocation[0] <= 0 || tinyAvatarLocation[1] <= 0) {
                requireView().findViewById<ImageView>(R.id.tinyAvatarView).getLocationInWindow(tinyAvatarLocation)
            }
            val offset = abs(verticalOffset).toFloat()
            if (baseHeaderOffset <= 0) {
                baseHeaderOffset = requireView().findViewById<LinearLayout>(R.id.headerLayout).top-requireView().findViewById<TitlebarView>(R.id.titlebarView).paddingTop
            }
            if(requireView().findViewById<TextView>(R.id.followButton).visibility==View.VISIBLE){
                requireView().findViewById<TextView>(R.id.followButton).getLocationInWindow(tmpLocation)
                val p2=tmpLocation[1]
                requireView().findViewById<TextView>(R.id.tbFollowButton).getLocationInWindow(tmpLocation)
                val p3=tmpLocation[1]
                // The ratio drops below 1 once the large button sits higher on screen than the
                // title-bar copy. For example, y 180 over y 200 gives 0.9, so the copy shows and
                // becomes clickable and the large button fades out.
                if (p2.toFloat()/p3.toFloat()< 1) {
                    requireView().findViewById<TextView>(R.id.tbFollowButton).alpha=1F
                    requireView().findViewById<TextView>(R.id.tbFollowButton).isClickable=true
                    requireView().findViewById<TextView>(R.id.followButton).alpha=0F
                }else{
                    requireView().findViewById<TextView>(R.id.followButton).alpha=1F
                    requireView().findViewById<TextView>(R.id.tbFollowButton).alpha=0F
                    requireView().findViewById<TextView>(R.id.tbFollowButton).isClickable=false
                }
            }
            requireView().findViewById<TextView>(R.id.userNameView).getLocationInWindow(tmpLocation)
            val p1x = tmpLocation[1]
            val p2x = tmpLocation[0]
            if (baseNameY <= 0 || baseNameX <= 0) {
                baseNameY = p1x
                baseNameX = p2x
            }
            if (nameLocation[0] <= 0 || nameLocation[1] <= 0) {
                requireView().findViewById<TextView>(R.id.tbUserNameView).getLocationInWindow(nameLocation)
            }
            val p3x = nameLocation[1]
            val p4x = nameLocation[0]
            // This is the fraction of the starting vertical gap to the title-bar name that is
            // still left. For example, with a start y of 500, a title-bar y of 100 and a current y
            // of 300, the result is 200 / 400 = 0.5.
            val pxx = (p1x - p3x).toFloat() / (baseNameY - p3x).toFloat()
            val userNameView = requireView().findViewById<TextView>(R.id.userNameView)
            // Once the name reaches or passes the title-bar name, the copy takes over. The alpha
            // check skips the writes when the swap is already done.
            if (pxx <= 0 && userNameView.alpha != 0F) {
                requireView().findViewById<TextView>(R.id.tbUserNameView).alpha = 1F
                requireView().findViewById<TextView>(R.id.userNameView).alpha = 0F
                requireView().findViewById<TextView>(R.id.userNameView).translationX = 0F
            } else if (pxx > 0) {
                requireView().findViewById<TextView>(R.id.userNameView).alpha = 1F
                requireView().findViewById<TextView>(R.id.tbUserNameView).alpha = 0F
                // The name slides sideways in step with the vertical progress. For example, with a
                // title-bar x of 200, a start x of 40 and pxx of 0.5, the shift is 160 * 0.5 = 80
                // px.
                requireView().findViewById<TextView>(R.id.userNameView).translationX = ((p4x - baseNameX) * max(0f, min(1f - pxx, 1f)))
            }

            val v = requireView().findViewById<ImageView>(R.id.userAvatarView)
            val container = v.parent as ViewGroup
            container.getLocationInWindow(tmpLocation)
            // Builds the large avatar's window y from its parent's window y plus its top, and does
            // not use the avatar's own measured location.
            tmpLocation[1] += requireView().findViewById<ImageView>(R.id.userAvatarView).top
            val avatarHeight = requireView().findViewById<ImageView>(R.id.userAvatarView).height / 2
            val oriAvatarHeight =
                tinyAvatarLocation[1].toFloat() + (requireView().findViewById<ImageView>(R.id.tinyAvatarView).height / 2)
            // This is the distance from the large avatar's centre down to the small avatar's
            // centre, counted in half-heights of the large avatar. For example, a half-height of
            // 100 with the centre 150 px lower gives 1.5.
            val pX =
                ((tmpLocation[1] + avatarHeight).toFloat() - oriAvatarHeight) / avatarHeight.toFloat()

            Logger.info("UserSpaceFragment", "avatar p=" + pX)

            if (pX <= 0 && requireView().findViewById<ImageView>(R.id.userAvatarView).alpha != 0F) {
                requireView().findViewById<ImageView>(R.id.tinyAvatarView).alpha = 1F
                requireView().findViewById<ImageView>(R.id.userAvatarView).scaleX = 1F
                requireView().findViewById<ImageView>(R.id.userAvatarView).scaleY = 1F
                requireView().findViewById<ImageView>(R.id.userAvatarView).alpha = 0F
            } else if (pX > 0 && pX <= 1) {
                // The scale goes from about 0.4545 when pX is 0 up to 1 when pX is 1. For example,
                // pX of 0.5 gives 1 - 0.5 * 0.5454545 ≈ 0.727.
                val percent = 1F - (1f - pX) * 0.5454545F
                requireView().findViewById<ImageView>(R.id.tinyAvatarView).alpha = 0F
                requireView().findViewById<ImageView>(R.id.userAvatarView).scaleX = percent
                requireView().findViewById<ImageView>(R.id.userAvatarView).scaleY = percent
                requireView().findViewById<ImageView>(R.id.userAvatarView).alpha = 1F
            } else if (pX > 1) {
                requireView().findViewById<ImageView>(R.id.tinyAvatarView).alpha = 0F
                requireView().findViewById<ImageView>(R.id.userAvatarView).scaleX = 1F
                requireView().findViewById<ImageView>(R.id.userAvatarView).scaleY = 1F
                requireView().findViewById<ImageView>(R.id.userAvatarView).alpha = 1F
            }



            // p is 0 when the scroll offset equals baseHeaderOffset. It reaches 1 one more
            // baseHeaderOffset further on.
            val p = (offset / baseHeaderOffset.toFloat()) - 1f
            when {
                // Any p at or above 1 matches no branch, so the title bar keeps the colour it was
                // last given.
                p <= 0 -> {
                    requireView().findViewById<TitlebarView>(R.id.titlebarView).setBackgroundColor(
                        Color.TRANSPARENT)
                }
                p < 1 -> {
                    // The fade finishes in the first eighth of the range. For example, p of 0.0625
                    // gives alpha (8 * 0.0625 * 255).toInt() = 127, and from p of 0.125 the colour
                    // is solid white.
                    if (8f * p < 1) {
                        requireView().findViewById<TitlebarView>(R.id.titlebarView).setBackgroundColor(Color.argb((8f * p * 255f).toInt(), 255, 255, 255))
                    } else {
                        requireView().findViewById<TitlebarView>(R.id.titlebarView).setBackgroundColor(Color.WHITE)
                    }
                }
            }
        }
    }

    /**
     * Pager adapter over a fixed array of fragments. Only the current page's fragment is moved to
     * resumed, and the others stop at started.
     */
    @SuppressLint("WrongConstant")
    class UserSpacePagerAdapter(
        fm: FragmentManager,
        private val fragments: Array<Fragment>,
        private val titles: List<CharSequence>
    ) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int) = fragments[position]
        override fun getCount() = fragments.size
        /**
         * Titles are read on every call, so a title missing for a position yields null instead of
         * an exception.
         */
        override fun getPageTitle(position: Int) = titles.getOrNull(position)
    }

    companion object

}
