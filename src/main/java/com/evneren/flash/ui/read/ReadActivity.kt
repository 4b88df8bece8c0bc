/*
 * Shows feed items one per page in a ViewPager2, starting from the FeedData in the launching
 * intent and, for "refer" values 1 and 2, a list taken from the view model's userSpaceRepo.
 * onCreate hands that seed to ReadRecViewModel and observes its LiveData to refresh the adapter,
 * show dialogs, toggle the long-press guide, the "more options" overlay and a counter animation.
 * onContentChanged attaches the adapter and a page-change callback that tells the view model which
 * feed is current, drives paging through LoadMoreHelper and preloads upcoming mp4 videos. The
 * companion's private classes hold the listeners and observers; they reach the activity's private
 * adapter and view model through getAdapter and getViewModel. The overlay is inflated from a
 * ViewStub on its first show and placed at the Y of the last ACTION_DOWN, which dispatchTouchEvent
 * records.
 */
package com.evneren.flash.ui.read

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.dialog.LoadingDialog.Companion.showDelayed
import com.evneren.flash.dialog.ProgressDialog
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.live.host.view.LiveSwitchLayout
import com.evneren.flash.ui.read.shareimage.ShareImageActivity
import com.evneren.flash.ui.read.v3.dataList
import com.evneren.flash.ui.read.v3.getList
import com.evneren.flash.ui.read.view.ReadMoreGuideView
import com.evneren.flash.utils.LoadMoreHelper
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.removeFromParent
import com.evneren.flash.widget.ImageNumView
import com.evneren.flash.widget.player.VideoCacheHelper
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback
import kotlin.math.ceil
import kotlin.math.min

@BiPage(enabled = false)
class ReadActivity : BaseActivity() {

    companion object {
        /**
         * Accessors that let the companion's nested listener classes reach the activity's private
         * lateinit adapter and view model.
         */
        private fun getAdapter(mActivity: ReadActivity) = mActivity.adapter
        private fun getViewModel(mActivity: ReadActivity) = mActivity.viewModel

        /**
         * Pairs the A/B read act id with a scene id, falling back to "2002" when actId is null;
         * call sites pass null, "2002002" or "2002003".
         */
        private fun buildStatParams(actId: String?) = BiTracker.buildActParams(
            AbTestRepository.getReadActId(),
            actId ?: "2002"
        )

        /**
         * Registered only on the overlay's first show, after the stub is inflated, so the non-null
         * findViewById below always finds the button; a null feed or an allowCopy that is null or
         * false hides it.
         */
        private class CreationButtonVisibilityObserver(private val activity: ReadActivity) :
            Observer<FeedData> {
            override fun onChanged(p0: FeedData?) {
                Logger.debug("ReadActivity", "showMoreOptionLayout:allowCopy= ${p0?.allowCopy}")
                val creationButton = activity.findViewById<TextView>(R.id.moreCreationButton)
                creationButton.visibility = if (p0?.allowCopy == true) View.VISIBLE else View.GONE
            }

        }

        /**
         * Mirrors the view model's titleText onto the download button; a null value clears the
         * text.
         */
        private class DownloadButtonTextObserver(private val activity: ReadActivity) :
            Observer<String> {
            override fun onChanged(p0: String?) {
                val downloadButton = activity.findViewById<TextView>(R.id.moreDownloadButton)
                downloadButton.text = p0
            }

        }

        /**
         * A null value counts as false, so the download button is hidden until the view model
         * emits true.
         */
        private class DownloadButtonVisibilityObserver(private val activity: ReadActivity) :
            Observer<Boolean> {
            override fun onChanged(p0: Boolean?) {
                val downloadButton = activity.findViewById<TextView>(R.id.moreDownloadButton)
                downloadButton.visibility = if (p0 == true) View.VISIBLE else View.GONE
            }
        }

        /**
         * Lets the view model handle the menu action first, then logs one of two event pairs
         * depending on isNeedShareBeforeDownload: share_download with popclick_015, or download
         * with popclick_016.
         */
        private class MoreDownloadClickListener(private val activity: ReadActivity) :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Default stat params for ShareImageActivity are set before the view model acts,
                // so anything it opens from here sees them.
                ShareImageActivity.shareChannels = buildStatParams(null)
                getViewModel(activity).onLongPressFromMenu(v!!)
                // onLongPressFromMenu has already run at this point; only the tracking is skipped
                // when there is no current feed.
                val data = getViewModel(activity).feedData ?: return
                val shareFirst = getViewModel(activity).isNeedShareBeforeDownload()
                val baseParams = buildStatParams("2002002")
                if (shareFirst) {
                    BiRules.trackEvent(
                        "click,draw_moreaction_pop,share_download,201",
                        baseParams,
                        getViewModel(activity).feedData?.id ?: "",
                        getViewModel(activity).feedData?.type?.toString() ?: "",
                        getViewModel(activity).feedData?.recPackageId ?: ""
                    )
                    BiUtil.trackPopClick(
                        "popclick_015",
                        v,
                        popId = "read_more_pop",
                        value = arrayOf(data.id, data.type, data.recPackageId)
                    )

                } else {
                    BiRules.trackEvent(
                        "click,draw_moreaction_pop,download,201",
                        baseParams,
                        getViewModel(activity).feedData?.id ?: "",
                        getViewModel(activity).feedData?.type?.toString() ?: "",
                        getViewModel(activity).feedData?.recPackageId ?: ""
                    )
                    BiUtil.trackPopClick(
                        "popclick_016",
                        v,
                        popId = "read_more_pop",
                        value = arrayOf(data.id, data.type, data.recPackageId)
                    )
                }
            }
        }

        /**
         * Moves to the next page; showMoreOptionLayout shows this button only when a next page
         * exists, so currentItem + 1 stays inside the adapter.
         */
        private class MoreNextClickListener(private val activity: ReadActivity) :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val viewPager = activity.findViewById<ViewPager2>(R.id.viewPager)
                viewPager.currentItem = viewPager.currentItem + 1
                getViewModel(activity).dismissMoreOption()
                val data = getViewModel(activity).feedData ?: return
                val baseParams = buildStatParams("2002002")
                BiRules.trackEvent(
                    "click,draw_moreaction_pop,see_next,201",
                    baseParams,
                    getViewModel(activity).feedData?.id ?: "",
                    data.type.toString(),
                    getViewModel(activity).feedData?.recPackageId.toString()
                )
                BiUtil.trackPopClick(
                    "popclick_014",
                    v,
                    popId = "read_more_pop",
                    value = arrayOf(data.id, data.type, data.recPackageId)
                )
            }
        }

        /**
         * The click is tracked before the login check, so it is counted even when requireLogin
         * stops the flow by returning true.
         */
        private class MoreCreationClickListener(private val activity: ReadActivity) :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val data = getViewModel(activity).feedData ?: return
                val baseParams = buildStatParams("2002002")
                BiRules.trackEvent(
                    "click,draw_moreaction_pop,creat,201",
                    baseParams,
                    data.id,
                    data.type.toString(),
                    data.recPackageId ?: "null"
                )
                BiUtil.trackPopClick(
                    "popclick_013",
                    v,
                    popId = "read_more_pop",
                    value = arrayOf(data.id, data.type, data.recPackageId)
                )
                if (getViewModel(activity).requireLogin(activity)) return
                // Any exception from loading the detail is swallowed, so the overlay is still
                // dismissed on the next line.
                try {
                    getViewModel(activity).loadFeedDetailFromActivity(activity)
                } catch (e: Exception) {
                }
                getViewModel(activity).dismissMoreOption()
            }
        }

        /**
         * End action of the fade in hideLemonAnimation: hides the counter layout and resets the
         * displayed count to 0, so the next positionEvent starts from a fresh number.
         */
        private class HideLemonRunnable(private val activity: ReadActivity) : Runnable {
            override fun run() {
                activity.findViewById<ConstraintLayout>(R.id.lemonAnimateLayout)?.let { it.isVisible = false }
                activity.findViewById<ImageNumView>(R.id.fastClickNumView)?.number = 0
            }
        }

        /**
         * Cancelling the loading dialog disposes the pending detail request; the reference is
         * nulled so later code sees no request in flight.
         */
        private class LoadingCancelListener(private val activity: ReadActivity) :
            DialogInterface.OnCancelListener {
            override fun onCancel(p0: DialogInterface?) {
                getViewModel(activity).detailDisposable?.dispose()
                getViewModel(activity).detailDisposable = null
            }
        }

        private class MoreOptionBackgroundClickListener(private val activity: ReadActivity) :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                getViewModel(activity).dismissMoreOption()
            }
        }

        /**
         * true shows the overlay; false or null fades it out over 250 ms and hides it at the end.
         * Before the first show the overlay is not inflated, findViewById returns null and nothing
         * happens.
         */
        private class MoreOptionObserver(private val activity: ReadActivity) :
            Observer<Boolean> {
            override fun onChanged(p0: Boolean?) {
                if (p0 == true) showMoreOptionLayout(activity) else activity.findViewById<FrameLayout>(
                    R.id.readMoreOptionLayout
                )
                    ?.apply {
                        animate().alpha(0f).setDuration(250).withEndAction(HideMoreOptionRunnable())
                            .start()
                    }
            }

            private inner class HideMoreOptionRunnable : Runnable {
                override fun run() {
                    activity.findViewById<FrameLayout>(R.id.readMoreOptionLayout)?.let { it.isVisible = false }
                }
            }
        }

        /**
         * Lazily sets up the overlay, decides whether "next" is offered, fades the overlay in over
         * 250 ms and places its content near the last touch.
         */
        private fun showMoreOptionLayout(activity: ReadActivity) {
            Logger.info("ReadActivity", "showMoreOptionLayout+")
            // the stub only exists until the option layout has been inflated once
            if (activity.findViewById<ViewStub>(R.id.moreOptionLayoutViewStub) != null) {
                Logger.info("ReadActivity", "showMoreOptionLayout: first show+")
                // Making a ViewStub visible inflates its layout and replaces the stub in the
                // hierarchy, so the buttons below can be found from here on.
                activity.findViewById<ViewStub>(R.id.moreOptionLayoutViewStub)?.let { it.isVisible = true }
                activity.findViewById<TextView>(R.id.moreCreationButton)
                    .setOnClickListener(MoreCreationClickListener(activity))
                activity.findViewById<TextView>(R.id.moreNextButton)
                    .setOnClickListener(MoreNextClickListener(activity))
                activity.findViewById<TextView>(R.id.moreDownloadButton)
                    .setOnClickListener(MoreDownloadClickListener(activity))
                activity.findViewById<FrameLayout>(R.id.readMoreOptionLayout)
                    .setOnClickListener(MoreOptionBackgroundClickListener(activity))
                // Observers are added only in this one-time branch, so each LiveData gets one
                // observer of each kind for the activity's lifetime.
                getViewModel(activity).run {
                    downloadVisible.observe(
                        activity,
                        DownloadButtonVisibilityObserver(activity)
                    )
                    titleText.observe(
                        activity,
                        DownloadButtonTextObserver(activity)
                    )
                    currentFeed.observe(
                        activity,
                        CreationButtonVisibilityObserver(activity)
                    )
                }
                Logger.info("ReadActivity", "showMoreOptionLayout: first show-")
            }
            val nextButtonView = activity.findViewById<TextView>(R.id.moreNextButton)
            // Example: with 5 items, currentItem 3 gives 4 > 3 and the button shows; at
            // currentItem 4 it is the last page and the button is hidden.
            nextButtonView.visibility =
                if (getAdapter(activity).itemCount - 1 > activity.findViewById<ViewPager2>(R.id.viewPager).currentItem) View.VISIBLE else View.GONE
            activity.findViewById<FrameLayout>(R.id.readMoreOptionLayout)?.let { it.isVisible = true }
            activity.findViewById<FrameLayout>(R.id.readMoreOptionLayout)?.let {
                it.alpha = 0f
                it.animate().alpha(1f).setDuration(250).start()
            }
            // The clamp uses layoutParams.height as a pixel size. Example: screen 2000, content
            // 600, touch at 1500 gives 1500 - 300 = 1200, above 2000 - 600 - 300 = 1100, so 1100
            // is used; a touch at 200 gives -100, raised to 300.
            val realScreenHeight = activity.resources.displayMetrics.heightPixels
            activity.findViewById<ConstraintLayout>(R.id.readMoreOptionContent)?.let { layout ->
                val contentHeight = layout.layoutParams.height
                val touchY = activity.lastTouchY.toInt()
                // center the content on the touch point, keeping half its height away from the edges
                val expectRange = contentHeight / 2
                var translationY = touchY - contentHeight / 2
                if (translationY < expectRange) {
                    translationY = expectRange
                } else if (translationY > realScreenHeight - contentHeight - expectRange) {
                    translationY = realScreenHeight - contentHeight - expectRange
                }
                layout.translationY = translationY.toFloat()
            }
            Logger.info("ReadActivity", "showMoreOptionLayout-")
        }

        /**
         * Hides the counter layout when an SVGA run ends; onStep is left empty.
         */
        private class SvgaAnimationCallback(private val activity: ReadActivity) : SVGACallback {

            override fun onStep(curFrame: Double) {

            }

            override fun onFinished() {
                // Hides the animation unless the view is found and still animating. A missing view
                // also leads to hiding.
                if (activity.findViewById<SVGAImageView>(R.id.lemonAnimateView)?.isAnimating != true) {
                    hideLemonAnimation(activity)
                }
            }
        }

        /**
         * Waits 100 ms, fades the counter layout to transparent over 100 ms, then hides it and
         * resets its number through HideLemonRunnable; a missing layout makes this a no-op.
         */
        private fun hideLemonAnimation(activity: ReadActivity) {
            activity.findViewById<ConstraintLayout>(R.id.lemonAnimateLayout)?.apply {
                animate().alpha(0f).setDuration(100).withEndAction(HideLemonRunnable(activity))
                    .setStartDelay(100).start()
            }
        }

        /**
         * One LoadingDialog is created lazily and reused for the activity's lifetime. Each show
         * re-attaches the cancel listener, and a hide detaches it before dismissing.
         */
        private fun toggleProgressDialog(activity: ReadActivity, show: Boolean) {
            if (show) {
                if (activity.loadingDialog == null) {
                    activity.loadingDialog = LoadingDialog(activity)
                }
                activity.loadingDialog?.run {
                    showDelayed()
                }
                activity.loadingDialog?.setOnCancelListener(LoadingCancelListener(activity))
            } else {
                activity.loadingDialog?.setOnCancelListener(null)
                activity.loadingDialog?.dismiss()
            }
        }


        /**
         * Logs the guide display, inflates the guide stub and gives the guide its stat params. On
         * dismiss it clears moreOptionLoading, which makes the onCreate observer call hide() on
         * the guide. It also sets longPressGuide, so the page-9 check in onCreate will not show
         * the guide again.
         */
        private fun showReadGuide(activity: ReadActivity) {
            val baseParams = buildStatParams(null)
            BiRules.trackEvent(
                "show,draw_new_guide_pop,,201",
                baseParams
            )
            BiUtil.trackShowOrPopDisplay("popdisp_003", null, "read_guide")
            activity.findViewById<ViewStub>(R.id.longPressGuideViewStub)?.let { it.isVisible = true }
            // After the first call the stub is gone but the inflated guide view remains, so this
            // lookup still succeeds on later calls.
            activity.findViewById<ReadMoreGuideView>(R.id.readMoreGuideView)!!.actSceneKeyValues =
                buildStatParams("2002003")
            activity.findViewById<ReadMoreGuideView>(R.id.readMoreGuideView).onDismissListener = {
                getViewModel(activity).moreOptionLoading.value = false
                getViewModel(activity).longPressGuide = true
            }
        }
    }

    /**
     * Both are assigned in onCreate before setContentView, because onContentChanged, which
     * setContentView triggers, already uses the adapter.
     */
    private lateinit var adapter: FeedPagerAdapter
    private lateinit var viewModel: ReadRecViewModel
    /**
     * Shown for saveLoading, while loadingDialog follows loadingLiveData; the two are independent.
     */
    private var progressDialog: ProgressDialog? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Raw screen Y of the latest ACTION_DOWN, read by showMoreOptionLayout to position the
     * overlay.
     */
    private var lastTouchY = 0f
    private val pageLoader = LoadMoreHelper(10)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede setContentView: Activity.setContentView calls onContentChanged, which sets
        // this adapter on the pager.
        adapter = FeedPagerAdapter(this)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(
            ReadRecViewModel::class.java
        )
        setContentView(R.layout.activity_read)
        // Without a FeedData there is nothing to show, so the activity closes; the adapter, view
        // model and content view have already been set up by then.
        val feedData = intent.getParcelableExtra<FeedData>("data")
        if (feedData == null) {
            finish()
            return
        }
        val refer = intent.getIntExtra("refer", 0)
        val uid = intent.getStringExtra("uid") ?: ""
        val args = intent.getBundleExtra("ext")
        // Seeds the view model with the opening item's type, id, referrer, uid and extras, makes
        // it the current feed and shows the guide only for video items.
        viewModel.run {
            page = feedData.type
            lastId = feedData.id
            recType = refer
            packageId = uid
            this.args = args
            setFeedData(feedData)
            setGuideVisible(feedData.isVideo)
        }
        // refer 0 shows just the opening item. With 1 and 2, pageCount is the list size over
        // pageSize, rounded up; for example, 25 items with pageSize 10 gives ceil(2.5) = 3. Any
        // other refer leaves feedList unset here.
        when (refer) {
            0 -> {
                viewModel.feedList.setData(listOf(feedData))
            }
            1 -> {
                val list = viewModel.userSpaceRepo.getList(uid)
                viewModel.feedList.setData(list)
                viewModel.feedList.pageCount =
                    ceil((list.size.toFloat() / viewModel.feedList.pageSize)).toInt()
            }
            2 -> {
                viewModel.feedList.setData(viewModel.userSpaceRepo.dataList)
                viewModel.feedList.pageCount =
                    ceil((viewModel.userSpaceRepo.dataList.size.toFloat() / viewModel.feedList.pageSize)).toInt()
            }
        }
        // On page type 9 the long-press guide is requested unless longPressGuide is already true;
        // null counts as not yet shown.
        if (viewModel.page == 9) {
            viewModel.moreOptionLoading.value = viewModel.longPressGuide != true
        }
        val firstVideoUrl = feedData.videoUrl
        if (!firstVideoUrl.isNullOrEmpty()) {
            VideoCacheHelper.incrementRefCount(
                firstVideoUrl
            )
            VideoCacheHelper.shutdownAll()
            VideoCacheHelper.releaseUrl(firstVideoUrl)
        }
        val vc = ViewConfiguration.get(this)
        touchSlop = vc.scaledTouchSlop.toFloat()
        viewModel.run {
            // Each emission replaces the adapter's whole list and notifies it, then tells
            // pageLoader whether more pages exist. A null data list only clears pageLoader's
            // loading flag, so a later scroll can ask again.
            feedList._listData.observe(this@ReadActivity, Observer {
                it.data?.let { feedDataList ->
                    adapter.feedList = feedDataList
                    adapter.notifyDataSetChanged()
                    this@ReadActivity.pageLoader.finishLoad(it.noMoreData)
                    val selectedIndex = viewModel.getFeedIndex()
                    // The jump to the view model's index happens only while the pager still sits
                    // at 0, and without animation, so it positions the first load and does not
                    // move a reader who has already paged on.
                    if (selectedIndex > 0) {
                        val viewPager: ViewPager2 = findViewById(R.id.viewPager)
                        if (viewPager.currentItem == 0) {
                            viewPager.setCurrentItem(selectedIndex, false)
                        }
                    }
                    // If no feed is current yet, the one under the pager becomes current.
                    if (viewModel.feedData == null) {
                        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
                        viewModel.setFeedData(adapter.feedList[viewPager.currentItem])
                    }
                } ?: run {
                    this@ReadActivity.pageLoader.loading = false
                }
            })
            moreOptionLoading.observe(this@ReadActivity, Observer {
                if (it) {
                    showReadGuide(this@ReadActivity)
                } else {
                    this@ReadActivity.findViewById<ReadMoreGuideView>(R.id.readMoreGuideView)?.hide()
                }
            })
            moreOptionVisible.observe(
                this@ReadActivity,
                MoreOptionObserver(this@ReadActivity)
            )
            // The ProgressDialog is created on first use and reused afterwards.
            saveLoading.observe(this@ReadActivity, Observer {
                if (it) {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog(this@ReadActivity, 0)
                    }
                    progressDialog?.show()
                } else {
                    progressDialog?.dismiss()
                }
            })
            // Swiping is enabled only through this LiveData; onContentChanged turns user input off
            // at start.
            loadingState.observe(this@ReadActivity, Observer {
                findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = it
            })
            // A count of zero or less fades the counter away. A positive count fades the layout in
            // from transparent if it is not already visible, then shows the number and restarts
            // the SVGA animation.
            positionEvent.observe(this@ReadActivity, Observer {
                if (it <= 0) {
                    hideLemonAnimation(this@ReadActivity)
                } else {
                    val layout = findViewById<ConstraintLayout>(R.id.lemonAnimateLayout)
                    if (layout.visibility != View.VISIBLE) {
                        layout.apply {
                            // Any running fade on the layout is cancelled so the fade-in starts
                            // cleanly from alpha 0.
                            animate()?.cancel()
                            this.alpha = 0f
                            animate().alpha(1f).setDuration(200).start()
                            this.visibility = View.VISIBLE
                        }
                    }
                }
                if (it > 0) {
                    findViewById<ImageNumView>(R.id.fastClickNumView).number = it
                    findViewById<SVGAImageView>(R.id.lemonAnimateView).startAnimation()
                }
            })
            // A successful delete closes the reader.
            deleteResult.observe(this@ReadActivity, Observer {
                if (it == true) finish()
            })
            loadingLiveData.observe(this@ReadActivity, Observer {
                toggleProgressDialog(this@ReadActivity, it)
            })
        }
    }

    /**
     * Runs inside setContentView, before onCreate reads the intent, so it only wires views and
     * must not depend on the feed data.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = adapter

        // Called by pageLoader when scrolling nears the end of loaded items; the result comes back
        // through the _listData observer in onCreate.
        pageLoader.onLoadMore = {
            viewModel.run {
                feedList.loadMore()
            }
        }
        // Keeps one page on each side of the current one attached.
        viewPager.offscreenPageLimit = 1
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // lastState filters repeated scroll states, wasDragging marks a user drag, and
            // scrollStartPosition is the page a drag started from (-1 before any).
            private var lastState: Int = 0
            private var wasDragging = false
            private var scrollStartPosition = -1
            // While the pager is settling, the current feed is updated later, in
            // onPageScrollStateChanged at IDLE; otherwise it is updated here at once.
            override fun onPageSelected(position: Int) {
                pageLoader.onScrolled(adapter.itemCount, position)
                if (findViewById<ViewPager2>(R.id.viewPager).scrollState != ViewPager2.SCROLL_STATE_SETTLING) {
                    markPosition(false)
                    Logger.debug(
                        "ReadActivity",
                        "onPageSelected:没有滑动的时候，才记录"
                    )
                }
                viewModel.run {
                    val feeds = this.feedList.items
                    // retryCount serves as the first index not yet preloaded. Example: with
                    // retryCount 3, position 4, adFrequency 5 and 20 feeds, indexes 3 to 8 are
                    // preloaded and retryCount becomes 9. Position 6 then returns early, and
                    // position 9 covers 9 to 13.
                    if (position >= feeds.size || position < retryCount) {
                        return@run
                    }
                    var startPosition = retryCount
                    val endPosition = min(position + adFrequency, feeds.size)
                    Logger.debug(
                        "ReadRecViewModel",
                        "cacheNextDatas:position=$position, lastCachedPosition=$retryCount, start=$startPosition, end=$endPosition"
                    )
                    // preload the upcoming mp4 videos
                    for (index in startPosition until endPosition) {
                        val data = feeds.getOrNull(index)
                        val url = data?.videoUrl
                        if (!url.isNullOrEmpty() && url.endsWith(".mp4")) {
                            VideoCacheHelper.preload(url)
                        }
                    }
                    retryCount = endPosition
                }
            }

            // Acts only on a real state change: it publishes the state to the view model, and on
            // DRAGGING it clears the selected position and remembers the start page. On IDLE it
            // updates the current feed when the page moved.
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (lastState != state) {
                    viewModel.run {
                        this.selectedIndex = state
                        detailIndex.value = state
                    }
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        viewModel.setSelectedPosition(-1)
                        wasDragging = true
                        scrollStartPosition = findViewById<ViewPager2>(R.id.viewPager).currentItem
                        Logger.debug("ReadActivity", "onPageScrollStateChanged:滑动中：：$scrollStartPosition")
                    } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        Logger.debug(
                            "ReadActivity",
                            "onPageScrollStateChanged:滑动停止:scrollStartPosition=$scrollStartPosition, currentItem=${
                                findViewById<ViewPager2>(
                                    R.id.viewPager
                                ).currentItem
                            }"
                        )
                        if (scrollStartPosition != findViewById<ViewPager2>(R.id.viewPager).currentItem) {
                            Logger.debug("ReadActivity", "onPageScrollStateChanged:位置变了")
                            markPosition(true)
                        }
                    }
                    lastState = state
                }
            }

            // Dismisses the overlay, then makes the feed under the pager current. When that feed
            // already equals the view model's, it returns before updating scrollStartPosition.
            private fun markPosition(recordBackPressed: Boolean) {
                viewModel.dismissMoreOption()
                val feeds = adapter.feedList
                val currentFeed = feeds[findViewById<ViewPager2>(R.id.viewPager).currentItem]
                if (viewModel.feedData == currentFeed) return
                viewModel.run {
                    setFeedData(currentFeed)
                }
                scrollStartPosition = findViewById<ViewPager2>(R.id.viewPager).currentItem
                if (recordBackPressed && wasDragging) {
                    wasDragging = false
                }
            }
        })
        // Both directions of LiveSwitchLayout switching are turned off, and pager swipes stay off
        // until loadingState enables them.
        findViewById<LiveSwitchLayout>(R.id.swicthLayout).canScrollToNext = false
        findViewById<LiveSwitchLayout>(R.id.swicthLayout).canScrollToPrev = false
        viewPager.isUserInputEnabled = false
        val svgaImageView = findViewById<SVGAImageView>(R.id.lemonAnimateView)
        svgaImageView?.run {
            setCallback(SvgaAnimationCallback(this@ReadActivity))
            // The SVGA view keeps its last frame after stopping instead of clearing it.
            setClearsAfterStop(false)
        }
        // Heights are compared as integers, so a change smaller than one pixel does not trigger a
        // relayout.
        findViewById<LiveSwitchLayout>(R.id.swicthLayout).onSizeChangedCallback =
            { _, height, _, oldHeight ->
                if (height.toInt() != oldHeight.toInt()) {
                    val mViewPager = findViewById<ViewPager2>(R.id.viewPager)
                    // The pager lays its pages out again at the new height (removing it left the reader empty).
                    mViewPager.requestLayout()
                }
            }
    }

    override fun onBackPressed() {
        // When dismissMoreOption returns true, the back press only closes the overlay and the
        // activity stays open.
        if (viewModel.dismissMoreOption()) return
        super.onBackPressed()
    }


    /**
     * Request code 11 with RESULT_OK turns off the share-before-download requirement on the
     * current feed and downloads the selected image, if one is set. The next download click then
     * takes the plain download path in MoreDownloadClickListener.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (requestCode == 11
            && resultCode == Activity.RESULT_OK
        ) {
            Logger.debug("ReadRecViewModel", "downloadImage")
            viewModel.feedData?.let {
                it.isNeedShareBeforeDownload = false
                viewModel.selectedImage?.let { image ->
                    viewModel.downloadImage(it, image)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private var touchSlop = 0f

    /**
     * Records the raw Y of each ACTION_DOWN before any child view sees the event; ev.action is
     * matched as a whole, so secondary pointers are not recorded. Every event is still passed on
     * to the normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return false
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> lastTouchY = ev.rawY
        }
        return super.dispatchTouchEvent(ev)
    }
}
