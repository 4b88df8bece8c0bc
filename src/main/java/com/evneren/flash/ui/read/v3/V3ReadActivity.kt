/*
 * Runs a swipe-to-rate reader: a ViewPager2 of feed pages where each page (a ReadDrawLayout)
 * reports its own horizontal swipe, and the result is a like (1), a dislike (-1) or nothing (0).
 * The adapter's callbacks carry the swipe: onScrollStartListener gates it, onScrollFinished turns
 * the offset into a position in ReadRecViewModel and drives the animator, and onScrollEnd records
 * the verdict and moves the pager on, wraps to the first page or finishes. The ViewModel's
 * LiveData streams feed back into the activity to load pages, show dialogs and play or reset the
 * like and dislike feedback. That feedback is drawn by one of two ReadAnimator subclasses, chosen
 * by ReadRecViewModel.isNewSlideStyle().
 */
package com.evneren.flash.ui.read.v3

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.doOnNextLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.dialog.ProgressDialog
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.read.dialog.CopperTaskRewardDialog
import com.evneren.flash.ui.read.view.ReadSwitchAnimateView
import com.evneren.flash.utils.LoadMoreHelper
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.getRecyclerView
import com.evneren.flash.utils.layoutManager
import com.evneren.flash.utils.setReverseDrawOrder
import com.evneren.flash.widget.DragTouchListener
import com.evneren.flash.widget.player.VideoCacheHelper
import com.opensource.svgaplayer.SVGAImageView

import cn.almenex.common.utils.Interpolators
import cn.almenex.common.utils.Logger

import kotlinx.android.synthetic.main.activity_read_v3.*

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.sqrt

/**
 * Reader screen that shows the opened feed, plus any list it came from, one page at a time and
 * advances after each like or dislike verdict.
 */
@BiPage(enabled = false)
class V3ReadActivity : BaseActivity() {
    private lateinit var viewModel: ReadRecViewModel
    private lateinit var adapter: ReadPagerAdapter
    private var progressDialog: LoadingDialog? = null
    private var animator: ReadAnimator? = null

    /**
     * Its onLoadMore is wired in onContentChanged to feedPager.loadMore. It is fed positions from
     * onPageSelected and closed by finishLoad in the list observer.
     */
    private val pagingController = LoadMoreHelper(10)
    /**
     * Read by the page transformer to choose how the outgoing page fades. It is true when
     * onScrollEnd advances to the next page and false when it wraps back to the first.
     */
    private var scrollingForward = false

    private var copperRewardDialog: CopperTaskRewardDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter and ViewModel must exist before setContentView, because setContentView
        // triggers onContentChanged, which attaches the adapter to the pager. Touching the
        // lateinit adapter before this line would throw.
        adapter = ReadPagerAdapter(this, onScrollFinished, ::onScrollStartListener, ::onScrollEnd)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(ReadRecViewModel::class.java)
        setContentView(R.layout.activity_read_v3)

        // Without a "data" extra the activity closes at once. No observers or pager wiring past
        // this point run in that case.
        val feed = intent.getParcelableExtra<FeedData>("data") ?: run {
            finish()
            return
        }

        val refer = intent.getIntExtra("refer", 0)
        val uid = intent.getStringExtra("uid") ?: ""
        val ext = intent.getBundleExtra("ext")

        viewModel.apply {
            channelId = feed.type
            sourceId = feed.id
            recType = refer
            recommendKey = uid
            extras = ext
            setCurrentFeed(feed)
            setGuideVisible(feed.isVideo || feed.type == 2 || feed.type == 14)
        }
        // refer picks the page source. 1 takes the user list for uid, 2 takes the repository's
        // whole dataList, and 0 shows only the opened feed after clearing appendedItems. Any other
        // value leaves feedPager as it is.
        when (refer) {
            1 -> {
                val list = viewModel.userSpaceRepository.getList(uid)
                viewModel.feedPager.setData(list)
                // The float division keeps the partial last page. For example, 23 items with a
                // pageSize of 10 give ceil(2.3) = 3, where integer division would give 2.
                viewModel.feedPager.pageCount = ceil(list.size.toFloat() / viewModel.feedPager.pageSize).toInt()
            }
            2 -> {
                viewModel.feedPager.setData(viewModel.userSpaceRepository.dataList)
                viewModel.feedPager.pageCount = ceil(viewModel.userSpaceRepository.dataList.size.toFloat() / viewModel.feedPager.pageSize).toInt()
            }
            0 -> {
                viewModel.feedPager.appendedItems.clear()
                viewModel.feedPager.setData(listOf(feed))
            }
        }
        // For channel 9, true is posted unless longPressGuideHasShown is exactly true, so a null
        // preference counts as not shown.
        if(viewModel.channelId == 9){
            val readGuidePref = this.viewModel.longPressGuideHasShown
            this.viewModel.refreshData.postValue(!(readGuidePref == true))
        }

        val playUrl = feed.videoUrl
        // These three cache calls run in this order, and only when the opened feed has a non-empty
        // video URL.
        if (!playUrl.isNullOrEmpty()) {
            VideoCacheHelper.incrementRefCount(playUrl)
            VideoCacheHelper.shutdownAll()
            VideoCacheHelper.releaseUrl(playUrl)
        }

        // A list with data replaces the adapter list and closes the paging request. A null data
        // result only clears the loading flag so a later scroll can ask again.
        viewModel.feedPager._listData.observe(this, Observer {
            if (it.data != null) {
                adapter.feedList = it.data
                pagingController.finishLoad(it.noMoreData)
                val pos = viewModel.feedPager.items.indexOf(viewModel.currentFeed)
                // The pager jumps to the opened feed only while it still sits at page 0. Later
                // page loads therefore never pull the reader away from where they are, and the
                // jump is not animated.
                if (pos > 0) {
                    if (viewPager.currentItem == 0) {
                        viewPager.setCurrentItem(pos, false)
                    }
                }

                // When no feed is current yet, the page the pager shows becomes current.
                if (viewModel.currentFeed == null) {
                    viewModel.currentFeed = adapter.feedList[viewPager.currentItem]
                }
                return@Observer
            }
            pagingController.loading = false
        })

        viewModel.downloadingData.observe(this, Observer {
            if (it) {
                // The ProgressDialog is created once and reused for every later download.
                if (loadingDialog == null) {
                    loadingDialog = ProgressDialog(this, 0)
                }
                loadingDialog?.show()
                return@Observer
            }
            loadingDialog?.dismiss()
        })
        viewModel.deleteResultData.observe(this, Observer {
            if (it) {
                finish()
            }
        })
        viewModel.loadingLiveData.observe(this, Observer {
            setProgressDialogVisible(it)
        })
        // 1 resets the like animation and -1 resets the dislike side. Every other value is
        // ignored.
        viewModel.clickEvent.observe(this, Observer {
            if (it == 1) {
                animator?.resetLikeAnimation()
                return@Observer
            }
            if (it == -1) {
                animator?.resetAnimation()
            }
        })
        // 0 hides both views immediately, which in SwitchAnimateAnimator also clears the reveal
        // circle. 1 and -1 start the like and dislike feedback.
        viewModel.positionLiveData.observe(this, Observer {
            if (it == 0) {
                animator?.hideDislikeView(true)
                animator?.hideLikeView(true)
            } else if (it == 1) {
                animator?.playLikeAnimation()
            } else if (it == -1) {
                animator?.playDislikeAnimation()
            }
        })
        viewModel.readController.copperLabelData.observe(this, Observer {
            copperTaskNumView?.text = it
            // An empty label hides the copper layout, and any other text shows it.
            copperTaskLayout?.let { layout -> layout.isVisible = it.isNotEmpty() }
        })
    }

    /**
     * Called from setContentView, so the layout's views exist here. All pager and animator wiring
     * is done here rather than in onCreate.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        viewPager.adapter = adapter
        pagingController.onLoadMore = {
            viewModel.feedPager.loadMore()
        }
        // Keeps one neighbour page built on each side so the transformer has a page to fade in.
        viewPager.offscreenPageLimit = 1
        // Setting translationX to -position * width cancels the pager's own slide, so the pages
        // stay stacked in place and only scale and alpha show the change. For the outgoing page at
        // -0.4, a forward move keeps full size with alpha 0.6. A wrap back shrinks it to 0.94 with
        // alpha 0.8.
        viewPager.setPageTransformer(ViewPager2.PageTransformer { page, position ->
            when {
                position < 0 && position > -1 -> {
                    page.translationX = -position * page.width
                    if (scrollingForward) {
                        page.scaleX = 1f
                        page.scaleY = page.scaleX
                        page.alpha = 1 - abs(position)
                    } else {
                        page.scaleX = 1 - abs(0.15f * position)
                        page.scaleY = page.scaleX
                        page.alpha = 1 - abs(0.5f * position)
                    }
                }

                // A page fully off to the left is parked invisible at 85% size.
                position <= -1 -> {
                    page.scaleX = 0.85f
                    page.scaleY = 0.85f
                    page.alpha = 0f
                    page.translationX = 0f
                }

                // The incoming page grows from 85% at position 1 to full size at 0, while its
                // alpha rises from 0.5 to 1.
                position <= 1 -> {
                    page.translationX = -position * page.width
                    page.scaleX = 1 - abs(0.15f * position)
                    page.scaleY = page.scaleX
                    page.alpha = 1 - abs(0.5f * position)
                }

                else -> {
                    // Pages further away are reset to identity, so recycled views carry no
                    // leftover transform.
                    page.scaleX = 1f
                    page.scaleY = 1f
                    page.alpha = 1f
                    page.translationX = 0f
                }
            }
        })

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Repeated reports of the same state are dropped before any work is done.
            private var lastState = 0
            private var isScrolling = false
            // Holds -1 until the first drag or position change. A page change is recognised at
            // IDLE only when the current item differs from this value.
            private var scrollStartPosition: Int = -1

            // Selections that arrive while not settling, such as a non-animated setCurrentItem,
            // are handled here straight away. Animated ones are handled when the state reaches
            // IDLE.
            override fun onPageSelected(position: Int) {
                Logger.debug("ReadActivity", "onPageSelected:position=$position,state=${viewPager.scrollState}")
                pagingController.onScrolled(adapter.itemCount, position)
                if (viewPager.scrollState != ViewPager2.SCROLL_STATE_SETTLING) {
                    onPositionChange(false)
                    Logger.debug("ReadActivity", "onPageSelected:没有滑动的时候，才记录")
                }
                // Video caching runs on every selection, settling or not.
                viewModel.cacheNextVideos(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (lastState == state) return
                // The state is stored on the ViewModel both as a plain field, for synchronous
                // reads, and through LiveData, for observers.
                viewModel.pageScrollState = state
                viewModel.pageScrollStateLiveData.postValue(state)
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    viewModel.swipeState.postValue(-1)
                    isScrolling = true
                    scrollStartPosition = viewPager.currentItem
                    Logger.debug("ReadActivity", "onPageScrollStateChanged:滑动中：：$scrollStartPosition")
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    Logger.debug("ReadActivity", "onPageScrollStateChanged:滑动停止:scrollStartPosition=$scrollStartPosition, currentItem=${viewPager.currentItem}")
                    // If onPageSelected already handled this page, onPositionChange has moved
                    // scrollStartPosition to it. When the value still differs, the second call
                    // returns early because currentFeed already matches.
                    if (scrollStartPosition != viewPager.currentItem) {
                        Logger.debug("ReadActivity", "onPageScrollStateChanged:位置变了")
                        onPositionChange(true)
                    }
                }
                lastState = state
            }

            // Only the current page stays enabled and untransformed. Every other attached page is
            // disabled, so its swipe callbacks are ignored in onScrollFinished, and it is scrolled
            // back to the top 50 ms later. Any exception from that delayed scroll is swallowed.
            private fun onPositionChange(scrolled: Boolean) {
                var currentLaidOut = false
                viewPager.getRecyclerView()?.let {
                    for (i in 0 until it.childCount) {
                        val child = it.getChildAt(i)
                        val p = viewPager.layoutManager?.getPosition(child)
                        Logger.debug("ReadActivity", "onPositionChange:scrolled=$scrolled, p=${p.toString()}, current=${viewPager.currentItem}")
                        if (p != viewPager.currentItem) {
                            child.isEnabled = false
                            viewPager?.postDelayed({
                                try {
                                    child.scrollTo(0, 0)
                                } catch (e: Exception) {
                                }
                            }, 50)
                        } else {
                            child.alpha = 1f
                            child.scaleX = 1f
                            child.scaleY = 1f
                            child.translationX = 0f
                            child.isEnabled = true
                            child.scrollTo(0, 0)
                            currentLaidOut = true
                        }
                    }
                }
                // A jump without scrolling (to the opened work, or the wrap to the first) selects
                // the page before the pager lays it out, so it is enabled once laid out.
                if (!currentLaidOut) viewPager.doOnNextLayout {
                    viewPager.layoutManager?.findViewByPosition(viewPager.currentItem)?.isEnabled = true
                }
                // The ViewModel is told about every position change, even when the feed at the new
                // position is already current.
                viewModel.onPositionChanged()
                // Requires feedList to hold an entry at currentItem.
                val currentFeed = adapter.feedList[viewPager.currentItem]
                if (viewModel.currentFeed == currentFeed) return
                viewModel.setCurrentFeed(currentFeed)
                scrollStartPosition = viewPager.currentItem
                if (scrolled && isScrolling) {
                    isScrolling = false
                }
            }
        })

        // Disable ViewPager2's drag-to-next
        viewPager.isUserInputEnabled = false
        // Draw the pages in reverse order
        viewPager.setReverseDrawOrder()

        // The animator must be set before any LiveData or touch callback runs. Every such call
        // uses it through a null-safe call, so it does nothing while animator is null.
        animator = if (ReadRecViewModel.isNewSlideStyle()) {
            SwitchAnimateAnimator(
                readSwithAniamteView,
                likeSVGAView,
                dislikeImageView
            )
        } else {
            SvgaLikeAnimator(
                likeSVGAView,
                dislikeImageView
            )
        }

        // A tap shows the reward dialog with the label's current text first, and only then resets
        // the copper count. The click is tracked with the current feed's id, type and
        // recPackageId.
        copperTaskLayout
            .setOnClickListener {
                val copper = copperTaskNumView.text
                showCopperRewardDialog(copper)
                viewModel.readController.resetCopper()
                BiUtil.trackClick(
                    eventName = "click_033",
                    view = it,
                    pageObj = this,
                    value = arrayOf(viewModel.currentFeed?.id, viewModel.currentFeed?.type, viewModel.currentFeed?.recPackageId)
                )
            }
        // Gives the copper layout a BoundedDragListener whose bounds run from the origin to the
        // display's full width and height in pixels.
        DragTouchListener.BoundedDragListener(
            copperTaskLayout,
            RectF(0F, 0F, resources.displayMetrics.widthPixels.toFloat(), resources.displayMetrics.heightPixels.toFloat())
        )
    }

    /**
     * Stops the SVGA animation and drops its callback before the animator is released.
     */
    override fun onDestroy() {
        animator?.let {
            it.likeView.stopAnimation()
            it.likeView.callback = null
        }
        animator = null
        super.onDestroy()
    }

    /**
     * Removes any pending delayed finish posted by onScrollEnd, so it cannot fire after the back
     * press.
     */
    override fun onBackPressed() {
        viewPager?.removeCallbacks(finishRunnable)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 11 with RESULT_OK goes on to the download. The share-before-download
        // flag is cleared first, and the download runs only when both a current feed and a current
        // image exist.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            Logger.debug("ReadRecViewModel", "downloadImage")
            val feedData = viewModel.currentFeed
            if (feedData != null) {
                feedData.isNeedShareBeforeDownload = false
                val image = viewModel.currentImage
                if (image != null) {
                    viewModel.downloadImage(feedData, image)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private var lastTouchY: Float = 0F
    /**
     * A null event returns false without being dispatched. Every other event reaches the animator
     * before normal dispatch, which lets SvgaLikeAnimator place the like view at the finger.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return false
        if (ev.action == MotionEvent.ACTION_DOWN) {
            this.lastTouchY = ev.rawY
        }
        animator?.onTouch(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Every finish path, including the delayed runnable and the delete result, leaves with the
     * same exit transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.read_bottom_out)
    }

    companion object

    /**
     * A page may start its swipe only while the pager is idle and slideCount is above zero; offset
     * is not used. speedLimited is set on the page before that check, following the slide style.
     */
    private fun onScrollStartListener(view: ReadDrawLayout, offset: Int): Boolean {
        view.speedLimited = ReadRecViewModel.isNewSlideStyle()
        return viewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE && viewModel.slideCount > 0
    }

    /**
     * Kept as one instance so that onBackPressed can remove the exact runnable posted by
     * onScrollEnd.
     */
    private val finishRunnable = Runnable {
        finish()
    }

    private var loadingDialog: ProgressDialog? = null


    /**
     * The LoadingDialog is created once. While it is shown, cancelling it disposes any pending
     * share work and clears shareDisposable. The cancel listener is removed before the dialog is
     * dismissed.
     */
    private fun setProgressDialogVisible(visible: Boolean) {
        if (visible) {
            if (progressDialog == null) {
                progressDialog = LoadingDialog(this)
            }
            progressDialog?.show()
            progressDialog?.setOnCancelListener {
                val vm = viewModel
                val disposable = vm.shareDisposable
                if (disposable != null) {
                    disposable.dispose()
                }
                vm.shareDisposable = null
            }
        } else {
            progressDialog?.setOnCancelListener(null)
            progressDialog?.dismiss()
        }
    }

    /**
     * Runs only for a page that is attached and enabled, so pages disabled by onPositionChange or
     * by a verdict are ignored. The third argument is not used.
     */
    private val onScrollFinished: (ReadDrawLayout, Int, Int, Boolean) -> Unit = { view, offset, _, shouldHandleNext ->
        if (view.parent != null && view.isEnabled) {
            viewModel.run {
                if (shouldHandleNext) {
                    val typeFlag = currentFeed
                    // A current feed of type 999 always resolves to 0.
                    if (typeFlag != null && typeFlag.type == 999) {
                        setCurrentPosition(0)
                    } else if (slideCount >= 2 && !isJudgeDisabled()) {//只有滑过2次以上才触发判断
                        // With a touchSlop of 16, an offset of 20 gives 1 and -20 gives -1, while
                        // 5 (under half the slop) gives 0. An offset of 10 falls between half the
                        // slop and the slop, so it leaves currentPosition unchanged.
                        if (offset > touchSlop) setCurrentPosition(1)
                        else if (offset < -touchSlop) setCurrentPosition(-1)
                        else if (abs(offset) < touchSlop / 2) setCurrentPosition(0)
                    } else {
                        setCurrentPosition(0)
                    }
                } else {
                    setCurrentPosition(0)
                }
            }
            // The animator sees the raw offset only while a verdict is held. Otherwise it gets 0,
            // which in both animators fades the like view fully out.
            if (viewModel.currentPosition != 0) {
                onSwipeOffset(offset)
            } else {
                onSwipeOffset(0)
            }
        }
    }

    /**
     * Only status 1 (like) and -1 (dislike) move on; any other status returns before the pager is
     * touched. The page is disabled before the verdict is recorded, so further swipe callbacks
     * from it are ignored.
     */
    private fun onScrollEnd(view: ReadDrawLayout, status: Int) {
        val info = viewModel.currentFeed
        when(status) {
            1 -> {
                BiUtil.trackSlide(
                    eventName = "slide_002",
                    value = *arrayOf(info?.id,
                        info?.type,
                        info?.recPackageId ?: "null",
                        info?.readProgress,
                        if(viewModel.slideCount == 2) 1 else 0,
                        info?.typeFlag)
                )
                view.isEnabled = false
                viewModel.likePosition()
            }
            -1 -> {
                BiUtil.trackSlide(
                    eventName = "slide_001",
                    value = *arrayOf(info?.id,
                        info?.type,
                        info?.recPackageId ?: "null",
                        info?.readProgress,
                        if(viewModel.slideCount == 2) 1 else 0,
                        info?.typeFlag)
                )
                view.isEnabled = false
                viewModel.disLikePosition()
            }
            else -> return
        }
        // A one-page list closes after 1000 ms. On the last page the pager wraps to 0, animated
        // only when there are fewer than 3 pages. For example, 2 pages animate back to 0, while 5
        // pages jump straight there. Any other page animates to the next one.
        if (adapter.itemCount == 1) {
            viewPager.postDelayed(finishRunnable, 1000)
        } else if (viewPager.currentItem == adapter.itemCount - 1) {
            scrollingForward = false
            viewPager.setCurrentItem(0, adapter.itemCount < 3)
        } else {
            scrollingForward = true
            viewPager.setCurrentItem(viewPager.currentItem + 1)
        }
    }

    private fun showCopperRewardDialog(copper: CharSequence) {
        // The dialog is built once and reused. Its click handlers read currentFeed when they fire,
        // so they report the feed current at click time, not at creation.
        val dialog = copperRewardDialog ?: CopperTaskRewardDialog(this).also {
            it.onOpenTaskClick = { view ->
                val feed = viewModel.currentFeed
                AppRouter.openWebView(this, viewModel.readController.taskUrl)
                BiUtil.trackPopClick(eventName = "popclick_045", view = view, popId = "copper_task_reward", value = arrayOf(feed?.id, feed?.type))
            }
            it.onCloseClick = { view ->
                BiUtil.trackPopClick(eventName = "popclick_044", view = view, popId = "copper_task_reward", value = arrayOf(viewModel.currentFeed?.id, viewModel.currentFeed?.type))
            }
            it.onConfirmClick = { view ->
                BiUtil.trackPopClick(eventName = "popclick_043", view = view, popId = "copper_task_reward", value = arrayOf(viewModel.currentFeed?.id, viewModel.currentFeed?.type))
            }
        }
        copperRewardDialog = dialog
        // The text is refreshed on every show, since the dialog may be a reused instance.
        copperRewardDialog?.copperText = copper
        copperRewardDialog?.show()
        BiUtil.trackShowOrPopDisplay(
            "popdisplay_014",
            this,
            "copper_task_reward",
            value = *arrayOf(
                viewModel.currentFeed?.id.orEmpty(),
                viewModel.currentFeed?.type?.toString().orEmpty()
            )
        )
    }

    /**
     * Shared base for the like and dislike feedback. It holds the two views that subclasses show
     * and hide, and it leaves onTouch and onSwipeOffset as no-ops. By default resetAnimation only
     * hides the dislike view.
     */
    abstract class ReadAnimator(internal val likeView: SVGAImageView, internal val dislikeView: ImageView) {
        internal val resources: Resources = likeView.resources
        private val density: Float = resources.displayMetrics.density

        open fun onTouch(ev: MotionEvent) {}

        abstract fun playLikeAnimation()

        abstract fun playDislikeAnimation()

        /**
         * Callers that pass no argument get false, because overrides cannot declare their own
         * default.
         */
        abstract fun hideDislikeView(immediately: Boolean = false)
        abstract fun hideLikeView(immediately: Boolean = false)

        open fun resetAnimation() {
            hideDislikeView()
        }

        abstract fun resetLikeAnimation()

        open fun onSwipeOffset(offset: Int) {}
    }

    /**
     * Shows the like as a looping SVGA that follows the finger and the dislike as an image that
     * rises as the swipe grows. The immediately flag of the hide methods has no effect here.
     */
    class SvgaLikeAnimator(likeSVGAView: SVGAImageView, dislikeView: ImageView): ReadAnimator(likeSVGAView, dislikeView) {

        private val screenWidth = resources.displayMetrics.widthPixels
        private val screenHeight = resources.displayMetrics.heightPixels

        /**
         * A loops value of -1 is passed for repeated playback. NO_GRAVITY makes the translations
         * set in onTouch measure from the parent's top-left corner.
         */
        init {
            likeSVGAView.loops = -1
            likeSVGAView.load("svga/read_like.svga", false, null)
            val layoutParams = likeSVGAView.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.NO_GRAVITY
        }

        /**
         * The like view is placed so its bottom centre sits at the touch point, using the sizes
         * from layoutParams. For example, with a 200 x 200 view and a touch at (500, 900),
         * translationX is 400 and translationY is 700.
         */
        override fun onTouch(ev: MotionEvent) {
            likeView.apply {
                val endLikeY = (ev.rawY - layoutParams.height)
                likeView.translationY = endLikeY
                likeView.translationX = ev.rawX - layoutParams.width * 0.5f
            }
        }

        /**
         * Shows the view only at alpha 0 with playback stopped. onSwipeOffset then fades it in and
         * starts playback. A view that is already visible is left untouched.
         */
        override fun playLikeAnimation() {
            hideDislikeView()
            with(likeView) {
                if (visibility == View.VISIBLE) return

                callback = null
                visibility = View.VISIBLE
                alpha = 0f
                stopAnimation(false)
            }
        }

        override fun playDislikeAnimation() {
            hideLikeView()
            with(dislikeView) {
                if (visibility == View.VISIBLE) return

                visibility = View.VISIBLE
                alpha = 0f
            }
        }

        override fun hideDislikeView(immediately: Boolean) {
            with(dislikeView) {
                if (visibility == View.VISIBLE) {
                    visibility = View.GONE
                }
            }
        }

        /**
         * Clearing isSelected here lets onSwipeOffset start playback again on the next swipe.
         */
        override fun hideLikeView(immediately: Boolean) {
            if (likeView.visibility == View.VISIBLE) {
                likeView.let {
                    it.visibility = View.GONE
                    it.isSelected = false
                    it.callback = null
                    it.stopAnimation()
                }
            }
        }

        /**
         * The swipe offset is turned into a fraction: 1 at zero offset, falling to 0 at half the
         * screen width, shaped by sineIn. With a width of 1080 the distance is 540, so an offset
         * of 540 or more gives alpha 1.
         */
        override fun onSwipeOffset(offset: Int) {
            val dis = 0.5f * screenWidth
            val fraction = Interpolators.sineIn.getInterpolation(androidx.core.math.MathUtils.clamp((dis - abs(offset)) / dis, 0f, 1f))
            val view =  if (offset < 0) {
                dislikeView
            } else {
                // isSelected marks playback as started, so the SVGA starts once per swipe, when
                // the fraction first drops to 0.5 or below.
                if (fraction <= 0.5f && !likeView.isSelected) {
                    likeView.isSelected = true
                    likeView.startAnimation()
                }
                likeView
            }
            if (view.visibility != View.VISIBLE) {
                view.visibility = View.VISIBLE
            }
            // The dislike view starts lower by 60% of the gap between its bottom and the screen
            // bottom, and rises as the fraction falls.
            val height = 0.6f * (screenHeight - view.bottom)
            if (view == dislikeView) {
                view.translationY = fraction * height
            }
            view.alpha = 1f - fraction
        }

        override fun resetLikeAnimation() {
            hideLikeView()
        }
    }

    /**
     * Draws a coloured reveal circle in switchView behind static like and dislike icons. The
     * circle is centred on the icon the swipe points to and grows with the swipe.
     */
    class SwitchAnimateAnimator(private val switchView: ReadSwitchAnimateView, likeSVGAView: SVGAImageView, dislikeView: ImageView): ReadAnimator(likeSVGAView, dislikeView) {

        private val screenWidth = resources.displayMetrics.widthPixels
        private val screenHeight = resources.displayMetrics.heightPixels
        /**
         * The distance from the middle of a side edge to a far corner, so a circle centred at the
         * side can cover the screen. With a 1080 x 1920 screen it is sqrt(1080² + 960²) ≈ 1445.
         */
        private val maxRadius = sqrt(screenWidth.toDouble() * screenWidth.toDouble() + (screenHeight * screenHeight / 4).toDouble()).toFloat()

        override fun onTouch(ev: MotionEvent) {

        }

        init {
            // Both icons are switched to wrap-content static images. playLikeAnimation stops SVGA
            // playback through hideLikeView, and no step here starts it.
            val layoutParams = likeSVGAView.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT

            likeSVGAView.setImageResource(R.drawable.img_read_like)
            dislikeView.setImageResource(R.drawable.img_read_dislike)
            dislikeView.layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
            dislikeView.layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        }

        /**
         * The circle is reset and centred on the like icon only when the icon was hidden. The like
         * colour is set on every call.
         */
        override fun playLikeAnimation() {
            hideDislikeView()
            likeView.let{
                if (it.visibility != View.VISIBLE) {
                    it.callback = null
                    switchView.reset()
                    switchView.visibility = View.VISIBLE
                    switchView.centerX = it.left + it.width / 2f
                    switchView.centerY = it.top + it.height / 2f
                    it.visibility = View.VISIBLE
                    it.alpha = 0f
                }
            }
            switchView.color = 0xFFFF6073.toInt()
        }

        /**
         * The icon is hidden before the reveal starts on switchView.
         */
        override fun resetLikeAnimation() {
            hideLikeView()
            switchView.startReveal()
        }

        override fun playDislikeAnimation() {
            hideLikeView()
            dislikeView.let {
                if (it.visibility != View.VISIBLE) {
                    switchView.reset()
                    switchView.visibility = View.VISIBLE
                    switchView.centerX = it.left + it.width / 2f
                    switchView.centerY = it.top + it.height / 2f
                    it.visibility = View.VISIBLE
                    it.alpha = 0f
                }
            }
            switchView.color = 0xFFBABABA.toInt()
        }

        /**
         * With immediately set, the reveal circle is also reset and hidden; otherwise it keeps its
         * current state.
         */
        override fun hideDislikeView(immediately: Boolean) {
            dislikeView.apply {
                if (visibility == View.VISIBLE) {
                    visibility = View.GONE
                }
                if (immediately) {
                    switchView.reset()
                    switchView.visibility = View.GONE
                }
            }
        }

        override fun hideLikeView(immediately: Boolean) {
            likeView.apply {
                if (visibility == View.VISIBLE) {
                    visibility = View.GONE
                    this.isSelected = false
                    this.callback = null
                    stopAnimation()
                }
                if (immediately) {
                    switchView.reset()
                    switchView.visibility = View.GONE
                }
            }
        }

        override fun resetAnimation() {
            Logger.debug("ReadActivity", "playDislikeAnimate")
            hideDislikeView()
            switchView.startReveal()
        }

        /**
         * The fraction is computed as in SvgaLikeAnimator. A negative offset uses the dislike
         * colour with maxAlpha 178, and any other offset uses the like colour with maxAlpha 76.
         */
        override fun onSwipeOffset(offset: Int) {
            val dis = 0.5f * screenWidth
            val fraction = Interpolators.sineIn.getInterpolation(androidx.core.math.MathUtils.clamp((dis - abs(offset)) / dis, 0f, 1f))
            val view =  if (offset < 0) {
                switchView.color = 0xFFBABABA.toInt()
                switchView.maxAlpha = 178
                dislikeView
            } else {
                switchView.maxAlpha = 76
                switchView.color = 0xFFFF6073.toInt()
                likeView
            }

            if (view.visibility != View.VISIBLE) {
                view.visibility = View.VISIBLE
                switchView.visibility = View.VISIBLE
            }
            // The height is halved in integer maths before scaling. A 120 px icon therefore sits
            // up to 60 px lower at zero offset and rises as the swipe grows.
            val height = view.height / 2 * fraction
            view.translationY = height
            view.alpha = 1f - fraction

            switchView.apply {
                this.centerX = view.left + view.width / 2f
                this.centerY = view.top + view.height / 2f
                // The radius follows the icon's alpha. It is 0 at zero offset and reaches
                // maxRadius once the offset reaches half the screen width.
                this.radius = view.alpha * this@SwitchAnimateAnimator.maxRadius
            }
        }
    }

    /**
     * Forwards the pixel offset from onScrollFinished to the active animator. It does nothing when
     * the animator is null.
     */
    private fun onSwipeOffset(status: Int) {
        animator?.onSwipeOffset(status)
    }
}
