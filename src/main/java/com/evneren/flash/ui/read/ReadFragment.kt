/*
 * Shows one feed item in a reading page and wraps it with danmaku, likes, lemon gifts, comments,
 * sharing, background music, votes and copper-task widgets. The renderer depends on the content
 * that ReadViewModel publishes: a video player, a ComicView for comics and image lists, or a
 * MovieSceneView. onAttach takes the feed from the activity-scoped ReadRecViewModel and gives it
 * to three fragment-scoped view models. onViewCreated wires the clicks and subscribes to LiveData,
 * and each emission calls one UI method. Media plays only while the page is both user-visible and
 * resumed, so setUserVisibleHint, onResume and onPause start, rewind or pause every renderer
 * together.
 */
package com.evneren.flash.ui.read

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.MediaController
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.glide.CustomRoundedCorners
import com.bumptech.glide.Glide
import com.fenvezo.player.audio.AudioFocusHelper
import com.fenvezo.player.comic.adapter.ComicView
import com.fenvezo.player.comic.adapter.MovieSceneView
import com.fenvezo.player.data.MovieJson
import com.fenvezo.player.data.comic.ComicJSONData
import com.fenvezo.player.util.ResourceLoader
import com.cyvario.data_sdk.model.UserProfile
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.JsonObject
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.model.CommentWord
import com.evneren.flash.model.DanmuData
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.feed.ReleaseContentData
import com.evneren.flash.model.feed.toComicBlockList
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.read.dialog.CopperTaskRewardDialog
import com.evneren.flash.ui.read.dialog.ShareDialog
import com.evneren.flash.ui.userspace.UserSpaceActivity
import com.evneren.flash.utils.MediaPlayerProgress
import com.evneren.flash.utils.ProgressTicker
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.formatCount
import com.evneren.flash.widget.BottomSheetLayout
import com.evneren.flash.widget.DanmuCallback
import com.evneren.flash.widget.SideFloatView
import com.evneren.flash.widget.emoji.EmojiHelper
import com.evneren.flash.widget.player.VideoView2
import cn.almenex.danmu.DanmuPlayer
import com.evneren.lib.core.utils.ToastUtils
import com.opensource.svgaplayer.SVGACallback
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.ijk.media.player.IMediaPlayer
import kotlinx.android.synthetic.main.fragment_read.*
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 动漫阅读
 *
 */
@BiPage(displayEvent = "disp_014", quitEvent = "quit_014")
class ReadFragment : ViewModelSupportFragment() {
    /**
     * Sheet whose background alpha and content visibility follow comic over-scroll in direction
     * -1. Every use goes through a null-safe call, so nothing happens while it is null.
     */
    private var bottomSheet: BottomSheetLayout? = null
    /**
     * Built on first showShareDialog together with its observers. onDestroyView dismisses and
     * clears it, so a recreated view builds a new dialog bound to the new view lifecycle.
     */
    internal var shareDialog: ShareDialog? = null
    /**
     * Current video player. Replaced only through setVideoView, which stops and detaches the
     * previous player before the field changes.
     */
    private var videoView: VideoView2? = null
    /**
     * Current comic or image-list renderer. Swapped through setComicView, which releases the
     * previous instance and removes it from its parent.
     */
    internal var comicView: ComicView? = null
    /**
     * Current scene player. Swapped through setMovieView, which stops the old scene and detaches
     * it.
     */
    private var movieView: MovieSceneView? = null

    /**
     * Scoped to this fragment, so each reader page keeps its own content state. Assigned in
     * onAttach, so reading it earlier throws; setArguments checks isInitialized for that reason.
     */
    internal lateinit var viewModel: ReadViewModel
    internal lateinit var commentViewModel: CommentViewModel
    private lateinit var giveLemonViewModel: FeedLemonViewModel
    /**
     * Scoped to the activity, so every ReadFragment page shares the same feed list, current-feed
     * selection, page lock and menus.
     */
    internal lateinit var readRecViewModel: ReadRecViewModel

    /**
     * Created on first need with the application context. pauseAll abandons focus and
     * onDestroyView drops the helper.
     */
    private var playbackHelper: AudioFocusHelper? = null
    /**
     * Created once per view by showCommentDialog and cleared in onDestroyView together with the
     * observers bound to it.
     */
    internal var commentDialog: CommentSendDialog? = null
    /**
     * Polls the video position. Rebuilt for every showVideo, started on resume and stopped (and
     * reset) on pause or hide.
     */
    internal var progressTimer: ProgressTicker? = null

    /** 内容已展示过，可见时刷新推荐 **/
    private var needRecRefresh = false
    /**
     * Starts as the parcelled feed from setArguments. onAttach replaces it with the matching entry
     * of the shared feed list and then with the view model's copy.
     */
    internal var currentFeed: FeedData? = null
    /**
     * Survives onDestroyView, so onCreateView returns the same inflated layout when the view is
     * recreated.
     */
    private var rootView: View? = null

    /** 是否加载失败过 **/
    private var hasLoadError: Boolean = false
    /**
     * Set when the load error carried the removal code. Becoming visible then shows the removal
     * tip again instead of reloading.
     */
    private var contentRemoved = false

    /**
     * True from onPause until onResume. Player callbacks call pauseAll(!paused): a pause caused by
     * being hidden while still resumed sets videoPaused, and a pause after onPause does not.
     */
    private var paused: Boolean = false
    /**
     * Written only by pauseAll. While true, onResume skips restarting media, so a page paused
     * while hidden does not start playing on resume.
     */
    private var videoPaused: Boolean = false

    /**
     * Time of the last successful lemon gift. It only moves forward when at least 50 ms have
     * passed since the previous recorded gift.
     */
    private var lastLemonClickTime = 0L

    /** 已收到播放进度，之后的播放错误不再提示 **/
    private var errorReported = false

    /**
     * Adapter for the recommended comment words. Items come from commentViewModel.commentWords,
     * and tapping one posts its title as a comment.
     */
    val wordAdapter = MultiTypeAdapter()

    /**
     * Reacts only to over-scroll in direction -1. Progress fades the bottom sheet background,
     * reaching the end shows its content, and releasing hides it again.
     */
    private val comicListener = object : ComicView.OverScrollListener {
        override fun onOverScrollProgress(dir: Int, progress: Float) {
            if (dir == -1) {
                bottomSheet?.bgAlpha = progress
            }
        }

        override fun onOverScrolled(dir: Int) {
            if (dir == -1) {
                bottomSheet?.showContent(true)
            }
        }

        override fun onOverScrollReleased(dir: Int) {
            if (dir == -1) {
                bottomSheet?.showContent(false)
            }
        }
    }

    /** 弹幕加速操作回调 */
    internal val danmuSpeedAction: () -> Unit = {
        danmakuView?.let { danmaku ->
            viewModel.pageCountLive.value?.let { danmaku.speedLevel = it }
        }
    }

    /** 弹幕加速状态回调 */
    internal val speedLevelCallback: (Int) -> Unit = {
        danmakuView.speedLevel = it
    }

    /** 弹幕设置对话框 */
    private val danmuSettingDialog: DanmuSettingDialog by lazy {
        // Lazy, so a Context exists when it is built. Showing it runs danmuSpeedAction, and a
        // speed change in it goes to speedLevelCallback, which sets danmakuView.speedLevel.
        DanmuSettingDialog(requireContext()).apply {
            onShow = danmuSpeedAction
            onSpeedLevelChanged = speedLevelCallback
        }
    }

    /** 弹幕速度对话框 (DialogFactory): confirming saves the chosen speed, cancelling puts the danmaku back to
     * the saved one. */
    internal val danmuSpeedDialog: DanmuSpeedDialog by lazy(DialogFactory(this))

    /** 金币任务奖励弹窗 */
    private val copperTaskRewardDialog: CopperTaskRewardDialog by lazy {
        // Built on the first showCopperDialog. Its click handlers are assigned again before every
        // show.
        CopperTaskRewardDialog(requireContext())
    }

    /**
     * Creates the view models before onViewCreated subscribes to them. The argument feed is used
     * only for its id: the page adopts the matching entry from the shared list so that both see
     * the same object.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory)[ReadViewModel::class.java]
        commentViewModel = ViewModelProviders.of(this, viewModelProviderFactory)[CommentViewModel::class.java]
        giveLemonViewModel = ViewModelProviders.of(this, viewModelProviderFactory)[FeedLemonViewModel::class.java]
        // Activity scope gives all pages the same list, current-feed LiveData and copper task.
        readRecViewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)[ReadRecViewModel::class.java]
        val data = arguments?.getParcelable<FeedData>("data")
        if (data != null) {
            val id = data.id
            // When no list entry has the id, the elvis return runs before the assignment.
            // currentFeed then keeps the parcelled copy from setArguments and the view models get
            // no feed here.
            currentFeed = readRecViewModel.feedList.items.find {
                it.id == id
            } ?: return
            viewModel.setFeed(currentFeed)
            // Reads the feed back from the view model, so later code uses the object that setFeed
            // stored.
            currentFeed = viewModel.feedData
            commentViewModel.setFeed(currentFeed)
            // Throws if viewModel.feedData is still null after setFeed.
            giveLemonViewModel.setFeedData(currentFeed!!)
            // The page starts hidden. Playback starts only when the pager later calls
            // setUserVisibleHint(true), which ignores calls that repeat the current value.
            userVisibleHint = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null feed produces the string "null" for each value, because toString on a null
        // receiver returns "null".
        BiUtil.setPageValues(this, currentFeed?.id.toString(), currentFeed?.type.toString(), currentFeed?.recPackageId.toString())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.debug("ReadFragment", "onCreateView:cachedView=$rootView")
        // Reuses the layout kept from a previous view. Only the first call inflates.
        rootView = rootView ?: inflater.inflate(R.layout.fragment_read, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Blocking descendant focus keeps the players and scene views added later from taking
        // focus inside the page.
        readLayout.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        content.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        // Any scroll of the read layout may collapse the creation float tip; hideCreationFloatTip
        // decides.
        readLayout.onScrolled = ::hideCreationFloatTip

        // A feed with background music gets a longer loading delay: 2000 ms instead of 1000 ms.
        val duration = if (viewModel.hasBgm()) 2000L else 1000L
        stateView.showLoading("", false, duration)
        // Retry shows loading without a custom delay and asks for a reload. The result comes back
        // through releaseContentLive or errorLive.
        stateView.onReloadClickListener = (View.OnClickListener {
            stateView.showLoading("", false)
            viewModel.reload()
        })

        content.setOnClickListener {
            viewModel.onUserClicked()
        }
        // Returns false, so the long click is reported as not consumed.
        content.setOnLongClickListener {
            readRecViewModel.showLongPressMenu()
            false
        }
        view.setOnLongClickListener { readRecViewModel.showLongPressMenu(); false }

        // Only a button that is not selected sends a like. The selected state itself comes from
        // likedLive, so a liked feed cannot be liked again from here.
        val likeListener = View.OnClickListener {
            if (!it.isSelected) viewModel.likeFeed()
        }
        btnLike.setOnClickListener(likeListener)

        // likeAnimLive hides the static icon while the SVGA animation plays; finishing the
        // animation shows the icon again.
        likeSVGAView.setCallback(object : SVGACallback {
            override fun onFinished() {
                likeIcon?.visibility = View.VISIBLE
            }

            override fun onStep(d: Double) {
            }
        })
        btnAvatar.setOnClickListener {
            viewModel.onHeadClick()
            BiUtil.trackClick(
                "click_019",
                it,
                this,
                destinationPage = UserSpaceActivity::class.java,
                value = arrayOf<Any?>(
                    currentFeed?.authorId, currentFeed?.id,
                    currentFeed?.type, currentFeed?.recPackageId
                )
            )
        }
        btnShare.setOnClickListener {
            viewModel.shareFeed()
            BiUtil.trackClick(
                "click_007",
                it,
                this,
                value = arrayOf<Any?>(currentFeed?.id, currentFeed?.type, currentFeed?.recPackageId)
            )
        }
        // Clears any pending danmaku reply first, so the dialog opens as a plain comment.
        btnCommentInput.setOnClickListener {
            commentViewModel.replyDanmu = null
            viewModel.showCommentInput()
            BiUtil.trackClick(
                "click_013",
                null,
                this,
                elementId = R.id.msgSendBtn,
                value = arrayOf<Any?>(currentFeed?.id, currentFeed?.type, currentFeed?.recPackageId)
            )
        }
        // Opens the input in mode 2, the mode this button uses for the emoji entry.
        btnCommentEmoji.setOnClickListener {
            commentViewModel.replyDanmu = null
            viewModel.showCommentInput(2)
            BiUtil.trackClick(
                "click_014", it, this,
                value = arrayOf<Any?>(currentFeed?.id, currentFeed?.type, currentFeed?.recPackageId)
            )
        }

        // The new state is the inverse of the button's current selection. The button itself is
        // updated later, when danmuEnabledLive reaches updateDanmuState.
        btnDanMu.setOnClickListener {
            val enable = !it.isSelected
            viewModel.setDanmuEnabled(enable)
            val on = if (enable) "open" else "close"
            BiTracker.trackPageClick("201", "draw", "barrage_switch", viewModel.buildStatParams(), on)
            BiUtil.trackClick("click_016", it, this, value = arrayOf<Any?>(on))
        }
        commentViewModel.loadEmojiPackages()
        // Tapping a danmaku opens the input in reply mode and stores the item as replyDanmu. Items
        // with an empty id are only logged.
        danmakuView.onItemClickListener = (object : DanmuCallback {
            override fun onDanmu(data: DanmuData) {
                if (data.id.isEmpty()) {
                    Logger.w("ReadFragment", "DanMu ItemClick:id is empty")
                    return
                }
                viewModel.showCommentInput()
                commentViewModel.replyDanmu = data
                commentViewModel.feed?.let { feed ->
                    BiUtil.trackClick(
                        "click_011", null, this,
                        value = arrayOf<Any?>(feed.id, feed.type, feed.recPackageId)
                    )
                }
            }
        })

        // Locals captured by the touch listener carry state across the events of one gesture.
        var downX = 0f
        var downY = 0f
        var moved = false
        val scaledTouchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
        // Pressing scales the button to 0.9. Moving past the system touch slop on either axis
        // marks the gesture as a drag, and a drag ends without a gift. Example: slop 24 px and the
        // finger moves 30 px sideways, so moved is true and ACTION_UP only restores the scale.
        btnLemon.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    moved = false
                    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(150L).start()
                }
                MotionEvent.ACTION_MOVE -> {
                    if (abs(event.rawX - downX) > scaledTouchSlop || abs(event.rawY - downY) > scaledTouchSlop) {
                        moved = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (moved) {
                        v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start()
                    } else {
                        // A tap without movement gives a lemon; giveLemon also restores the 1.0
                        // scale.
                        giveLemon(v)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start()
                }
            }
            // Always consumes the event, so the button receives the whole gesture and no regular
            // click listener fires.
            true
        }
        // Locks the page (setSendEnabled(true)) before opening the source. openSourceFeed unlocks
        // it when it navigates.
        sourceTextView.setOnClickListener {
            setSendEnabled(true)
            viewModel.openSource()
        }
        // Without a user id on the feed only tracking runs. A logged-out user goes to login
        // instead of following.
        followButton.setOnClickListener {
            BiRules.trackEvent("click,draw,follow,201")
            viewModel.feedData?.userInfo?.userId?.let {
                if (!viewModel.userRepo.isLoggedIn()) {
                    AppRouter.openLogin()
                } else {
                    // Value 2 disables the button through the followLive observer until a
                    // different value arrives, so a second tap cannot send another request.
                    viewModel.followLive.value = 2
                    viewModel.followUser(it)
                }
            }
            BiUtil.trackClick("click_018", it, this, value = arrayOf<Any?>(
                currentFeed?.authorId, currentFeed?.id, currentFeed?.type, currentFeed?.recPackageId
            ))
        }
        // The tracked value uses the selection before the toggle. The bgmPaused flag is flipped
        // and the inverted flag is applied as the playing state.
        bgmCover.setOnClickListener {
            BiRules.trackEvent("click,draw_bgm_pop,,201", viewModel.buildStatParams())
            val on = if (!it.isSelected) "open" else "close"
            BiUtil.trackClick(
                "click_015", it, this,
                destinationPage = UserSpaceActivity::class.java,
                value = arrayOf<Any?>(on)
            )

            viewModel.bgmPaused = !viewModel.bgmPaused
            viewModel.setBgmPlaying(!viewModel.bgmPaused)
        }
        // A tapped word posts its title with the current read time. Tags that are not a
        // CommentWord and blank titles are ignored.
        wordAdapter.register(CommentWord::class.java, CommentWordAdapter(R.layout.view_read_recommend_word, View.OnClickListener {
            val item = it.tag as? CommentWord ?: return@OnClickListener
            val title = item.title
            if (title.isNullOrBlank()) return@OnClickListener
            commentViewModel.postComment(title, viewModel.getReadElapsedMillis(), viewModel.buildStatParams())
            BiUtil.trackClick(
                "click_009",
                it,
                this,
                value = arrayOf<Any?>(item.id, currentFeed?.id, currentFeed?.type, currentFeed?.recPackageId)
            )
        }))
        recCommentWordListView.adapter = wordAdapter

        creationButton.setOnClickListener {
            readRecViewModel.showMoreOptionFromMenu(requireActivity())
            BiUtil.trackClick("click_028", it, this, value = arrayOf<Any?>(currentFeed?.id, currentFeed?.type, currentFeed?.recPackageId))
        }
        // Shows the reward text currently displayed, then resets the copper counter. The dialog
        // keeps the text passed to it.
        copperTaskTipView.setOnClickListener {
            showCopperDialog(copperTaskNumView.text)
            readRecViewModel.copperTask.resetCopper()
            BiUtil.trackClick("click_033", it, this, value = arrayOf<Any?>(currentFeed?.id, currentFeed?.type, currentFeed?.recPackageId))
        }

        // All observers bind to viewLifecycleOwner. Because rootView is reused, they are
        // registered again for each new view lifecycle and the old ones are removed with the old
        // lifecycle.
        readRecViewModel.currentFeed.observe(viewLifecycleOwner, FeedSelectionObserver(this))
        viewModel.descLive.observe(viewLifecycleOwner, ContentTextObserver(this))
        viewModel.liveStatusLive.observe(viewLifecycleOwner, LiveBorderObserver(this))
        // A null value counts as disabled.
        viewModel.danmuEnabledLive.observe(viewLifecycleOwner, Observer { updateDanmuState(it == true) })
        viewModel.releaseContentLive.observe(viewLifecycleOwner, Observer { showContent(it) })
        viewModel.errorLive.observe(viewLifecycleOwner, Observer { showLoadError(it) })
        viewModel.userLive.observe(viewLifecycleOwner, Observer { showAvatar(it) })
        viewModel.titleLive.observe(viewLifecycleOwner, TitleViewObserver(this))
        viewModel.sourceDescLive.observe(viewLifecycleOwner, SourceTextObserver(this))
        viewModel.followVisibleLive.observe(viewLifecycleOwner, Observer { followButton.isVisible = it == true })
        viewModel.likedLive.observe(viewLifecycleOwner, Observer { btnLike.isSelected = it == true })
        viewModel.likeAnimLive.observe(viewLifecycleOwner, Observer {
            likeIcon.visibility = View.INVISIBLE
            likeSVGAView.startAnimation()
        })
        viewModel.videoUrlLive.observe(viewLifecycleOwner, Observer { showVideo(it) })
        viewModel.shareGuideLive.observe(viewLifecycleOwner, Observer { updateShareIcon(it) })
        viewModel.bgmTitleLive.observe(viewLifecycleOwner, Observer { updateBgmCover(it) })
        viewModel.judgeLive.observe(viewLifecycleOwner, Observer { setBgmSelected(it == true) })
        viewModel.descriptionVisibleLive.observe(viewLifecycleOwner, Observer { setDescriptionVisible(it == true) })
        // A null state is treated as 0, which onCommentSendState ignores.
        commentViewModel.sendState.observe(viewLifecycleOwner, Observer { onCommentSendState(it ?: 0) })
        // Replaces every word, refreshes the whole list and then scrolls to the last word.
        commentViewModel.commentWords.observe(viewLifecycleOwner, Observer {
            wordAdapter.items = it ?: emptyList()
            wordAdapter.notifyDataSetChanged()
            updateRecCommentWords()
        })
        viewModel.allowCopyLive.observe(viewLifecycleOwner, Observer { setCreationTipVisible(it == true) })
        viewModel.commentInputLive.observe(viewLifecycleOwner, Observer {
            // Null or 0 closes the input dialog. Any other value is the input mode passed to
            // showCommentDialog.
            if (it == null || it == 0) dismissCommentDialog() else showCommentDialog(it)
        })
        readRecViewModel.copperTask.copperCountData.observe(viewLifecycleOwner, Observer { copperTaskNumView.text = it })
        viewModel.sourceFeedLive.observe(viewLifecycleOwner, Observer { openSourceFeed(it) })
        // Appends each danmaku in the emitted list; nothing already shown is cleared here.
        commentViewModel.danmuList.observe(viewLifecycleOwner, Observer { it.forEach { d -> danmakuView.addItem(d) } })
        giveLemonViewModel.lemonLive.observe(viewLifecycleOwner, Observer { updateLemonCount(it ?: 0) })
        viewModel.coverUrlLive.observe(viewLifecycleOwner, Observer { showPreviewImage(it) })
        viewModel.pageCountLive.observe(viewLifecycleOwner, Observer { speedLevelCallback(it) })
        viewModel.movieJsonLive.observe(viewLifecycleOwner, Observer { showMovie(it) })
        viewModel.imageListLive.observe(viewLifecycleOwner, Observer { addImageListView(it) })
        // Highlights only for a positive click count. highlightLemonButton itself runs only once
        // per activation.
        giveLemonViewModel.clickLive.observe(viewLifecycleOwner, Observer { if (it > 0) highlightLemonButton() })
        // Disabled only while the value is 2, the in-flight value set by the follow button.
        viewModel.followLive.observe(viewLifecycleOwner, Observer { followButton.isEnabled = it != 2 })
        viewModel.comicDataLive.observe(viewLifecycleOwner, Observer { attachComic(it) })
        readRecViewModel.detailIndex.observe(viewLifecycleOwner, Observer { hideCreationFloatTip() })
        // Passes the value to ToastUtils as a CharSequence.
        viewModel.toastLive.observe(viewLifecycleOwner, Observer { ToastUtils.show(it as CharSequence?) })
        viewModel.allowCopyLive.observe(viewLifecycleOwner, Observer { creationButton.isVisible = it == true })
        viewModel.shareDialogLive.observe(viewLifecycleOwner, Observer { showShareDialog(it == true) })
        readRecViewModel.deleteResult.observe(viewLifecycleOwner, Observer { if (it == true) showContentRemoveTip() })
        viewModel.pageCountLive.observe(viewLifecycleOwner, Observer { danmakuView.speedLevel = it })
        viewModel.voteController.voteNumData.observe(viewLifecycleOwner, Observer { creationButton.text = it })
        viewModel.voteController.titleData.observe(viewLifecycleOwner, Observer { creationButton.contentDescription = it })
        viewModel.voteController.alertMsgData.observe(viewLifecycleOwner, Observer { if (!it.isNullOrEmpty()) showActivityRemovedAlert(it) })
        // Any emission marks the button selected, whatever the count.
        viewModel.voteController.ticketCountData.observe(viewLifecycleOwner, Observer { creationButton.isSelected = true })
        viewModel.voteController.enabledData.observe(viewLifecycleOwner, Observer { creationButton.isEnabled = it == true })
        viewModel.voteController.visibleData.observe(viewLifecycleOwner, Observer { setCreationTipVisible(it == true) })
        viewModel.voteController.rankData.observe(viewLifecycleOwner, Observer { creationButton.hint = it })
        // Activated while at least one ticket remains.
        viewModel.voteController.remainTicketCountData.observe(viewLifecycleOwner, Observer { creationButton.isActivated = it > 0 })
        readRecViewModel.copperTask.copperLabelData.observe(viewLifecycleOwner, CopperTaskObserver(this))
    }

    /**
     * Collapses the tip only when it expanded more than one second ago; elapsedMillis is stamped
     * by the tip's expand listener. Example: expanded at 10 000 ms, a scroll at 10 500 ms leaves
     * it open and one at 11 200 ms collapses it. A value of 0 means it never expanded, so nothing
     * happens.
     */
    private fun hideCreationFloatTip() {
        val time = viewModel.elapsedMillis
        if (time > 0 && System.currentTimeMillis() - time > 1000) {
            view?.findViewById<SideFloatView>(R.id.creationFloatTipView)?.collapse()
        }
    }

    /**
     * The dialog instance is shared, so the text and the three handlers are set again on every
     * show.
     */
    private fun showCopperDialog(text: CharSequence) {
        copperTaskRewardDialog.copperText = text
        copperTaskRewardDialog.onOpenTaskClick = CopperRewardClickHandler(this)
        copperTaskRewardDialog.onConfirmClick = CopperRewardConfirmClickHandler(this)
        copperTaskRewardDialog.onCloseClick = CopperRewardCloseClickHandler(this)
        copperTaskRewardDialog.show()
        // A missing id or type is tracked as an empty string.
        BiUtil.trackShowOrPopDisplay(
            "popdisplay_014", this, "copper_task_reward",
            value = *arrayOf<Any?>(currentFeed?.id ?: "", currentFeed?.type?.toString() ?: "")
        )
    }

    /**
     * Stops animations, the timer and danmaku first. Players are then detached through their
     * setters, which stop them, and the dialogs are closed. The load flags are reset so a
     * recreated view starts clean; rootView is kept for reuse.
     */
    override fun onDestroyView() {
        previewImageView?.isVisible = false
        likeSVGAView?.setCallback(null)
        likeSVGAView?.stopAnimation()
        progressTimer?.stop()
        danmakuView?.release()
        setVideoView(null)
        shareDialog?.dismiss()
        shareDialog = null
        comicView?.release()
        setComicView(null)
        movieView?.stopAll()
        setMovieView(null)
        setSendEnabled(false)
        dismissCommentDialog()
        commentDialog = null
        playbackHelper = null
        contentRemoved = false
        hasLoadError = false
        super.onDestroyView()
    }

    /**
     * Wraps the feed in new arguments; the setArguments override then hands it on.
     */
    fun setFeedData(feedData: FeedData) {
        arguments = Bundle().apply {
            putParcelable("data", feedData)
        }
    }

    /**
     * Before onAttach only currentFeed is stored, and onAttach later reads the same argument.
     * After onAttach each view model that already exists is updated directly.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        val data = args?.getParcelable<FeedData>("data") ?: return
        currentFeed = data
        if (this::viewModel.isInitialized) {
            viewModel.setFeed(data)
        }
        if (this::commentViewModel.isInitialized) {
            commentViewModel.setFeed(data)
        }
        if (this::giveLemonViewModel.isInitialized) {
            giveLemonViewModel.setFeedData(data)
        }
    }

    /**
     * paused is set before the pause, so player callbacks arriving afterwards see it.
     * pauseAll(false) clears videoPaused, so the next onResume restarts playback, and pending
     * votes are flushed.
     */
    override fun onPause() {
        paused = true
        Logger.debug("ReadFragment", "onPause")
        super.onPause()
        pauseAll(false)
        btnCommentInput.stopAnimation(false)
        viewModel.voteController.flushVotes()
    }

    /**
     * The argument becomes videoPaused. Pauses danmaku, comic, video, progress ticks, movie and
     * background music, and gives up audio focus.
     */
    private fun pauseAll(prepare: Boolean) {
        videoPaused = prepare
        danmakuView?.pause()
        comicView?.pauseAll()
        playbackHelper?.abandonFocus()
        pauseVideoView()
        progressTimer?.stop()
        movieView?.pause()
        viewModel.pauseBgm()
    }

    /**
     * Mutes as well as pauses and logs how long the call took.
     */
    private fun pauseVideoView() {
        val time = System.currentTimeMillis()
        videoView?.pause()
        videoView?.setVolume(0F, 0F)
        val dur = System.currentTimeMillis() - time
        Logger.debug("ReadFragment", "video pause dur=$dur ms")
    }

    /**
     * Media restarts only on a visible page that was not paused while hidden, and the load flags
     * in the view model are reset first. Vote data and copper rewards are refreshed on every
     * resume, visible or not.
     */
    override fun onResume() {
        paused = false
        Logger.debug("ReadFragment", "onResume $userVisibleHint $videoPaused")
        super.onResume()

        if (userVisibleHint) {
            if (!videoPaused) {
                videoPaused = false
                viewModel.loadStarted = false
                viewModel.prepared = false
                viewModel.safeSet = false
                viewModel.setBgmPlaying(true)
                danmakuView?.resume()
                videoView?.start()
                videoView?.setVolume(1.0f, 1.0f)
                progressTimer?.start()
                movieView?.resume()
                comicView?.resumeAll()
                // Audio focus is requested only when a video player exists.
                if (videoView != null) {
                    ensurePlaybackHelper()
                    Logger.debug("ReadFragment", "video resume")
                }
            }
            viewModel.onResumeStats()
            viewModel.checkLiveStatus()
        }
        viewModel.voteController.reload()
        readRecViewModel.copperTask.refreshTaskReward()

        btnCommentInput.startAnimation()
    }

    /**
     * Keeps one helper per view but requests focus on every call.
     */
    private fun ensurePlaybackHelper() {
        if (playbackHelper == null) playbackHelper = AudioFocusHelper(requireContext().applicationContext)
        playbackHelper?.requestFocus(object : AudioFocusHelper.AudioFocusCallback {})
    }

    /**
     * Setting the same instance returns early, so re-setting does not stop playback. Errors while
     * stopping or removing the old player are reported and swallowed, and the field is still
     * replaced.
     */
    private fun setVideoView(v: VideoView2?) {
        if (videoView == v) return
        videoView?.apply {
            try {
                val time = System.currentTimeMillis()
                stopPlayback()
                val parent = parent
                if (parent is ViewGroup) {
                    parent.removeView(this)
                }
                val dur = System.currentTimeMillis() - time
                Logger.debug("ReadFragment", "video destroy dur=$dur ms")
            } catch (e: Exception) {
                Logger.reportError("ReadFragment", "remove video view", e)
            }
        }
        videoView = v
    }

    /**
     * The parameter has the same name as the field, so this.comicView is the old view until the
     * assignment.
     */
    private fun setComicView(comicView: ComicView?) {
        if (this.comicView == comicView) return
        this.comicView?.apply {
            release()
            val parent = parent
            if (parent is ViewGroup) {
                parent.removeView(this)
            }
        }
        this.comicView = comicView
        comicView?.run {
            placeholderRes = R.drawable.list_item_placeholder
            errorRes = R.drawable.load_failed_placeholder
            val view = this
            // Maps progress 0..1 onto the bar. Example: max 100 and progress 0.37 give 37 (toInt
            // truncates), and the same fraction goes to the quit-position tracker.
            progressListener = (object : MovieSceneView.ProgressListener {
                override fun onProgress(progress: Float) {
                    val p = (progressBar.max * progress).toInt()
                    progressBar.progress = p
                    viewModel.updateProgress(p, System.currentTimeMillis())
                    BiUtil.updateQuitMaxPos(this@ReadFragment, progress)
                }
            })
            // Finishing the comic schedules a restart, so comics loop while shown.
            onCompleteListener = {
                onComicComplete()
            }
        }
    }

    /**
     * Restarts after 100 ms. The posted block uses the comicView field as it is when it runs, not
     * the view that finished.
     */
    private fun onComicComplete() {
        comicView?.postDelayed({
            restartComic()
        }, 100)
    }

    private fun setMovieView(movieSceneView: MovieSceneView?) {
        if (movieView == movieSceneView) return
        movieView?.apply {
            stopAll()
            val parent = parent
            if (parent is ViewGroup) {
                parent.removeView(this)
            }
        }
        movieView = movieSceneView
    }

    /**
     * Adds the scene only when it has no parent yet, because a view that already has a parent
     * cannot be added again.
     */
    private fun attachMovieView() {
        val movieView = movieView
        if (movieView != null && movieView.parent == null) {
            movieView.clearFocus()
            content.addView(movieView)
        }
    }

    /**
     * Builds a new player for every URL and clears the container first. errorReported is reset so
     * errors of the new player can show the error screen again.
     */
    private fun showVideo(url: String) {
        Logger.debug("ReadFragment", "showVideo:url=$url")
        content.removeAllViews()
        errorReported = false

        // A hidden page drops the loading state, since it will not start playing until it becomes
        // visible.
        if (!userVisibleHint) {
            stateView?.setState(0)
        }

        val videoView = VideoView2(context!!)
        setVideoView(videoView)
        // The cast requires VideoView2 to implement MediaController.MediaPlayerControl and throws
        // otherwise.
        val progress = MediaPlayerProgress(videoView as MediaController.MediaPlayerControl)
        progressTimer?.stop()
        // Each tick gives the played fraction p. Example: max 100 and p 0.456 round to 46, which
        // goes to the bar and to the view model, and 0.46 goes to the quit-position tracker. A
        // tick while hidden or not resumed pauses all media.
        progressTimer = ProgressTicker(progress) { p ->
            val position = progressTimer?.getPosition() ?: 0L
            // A position above 1 means playback has really started, so later errors no longer show
            // the error screen.
            if (position > 1) {
                // 收到了进度回调，说明已经播放了
                viewModel.onPlaying()
                errorReported = true
            }
            if (progressBar != null) {
                val value = (progressBar.max * p).roundToInt()
                progressBar?.progress = value
                viewModel.updateProgress(value, position)
                BiUtil.updateQuitMaxPos(this@ReadFragment, value / 100f)
                if (!userVisibleHint || !isResumed) {
                    pauseAll(!paused)
                }
            }
        }
        progressTimer?.allowRewind = true

        // Completion always records 100 %. Replay runs only when the page is visible and resumed
        // and this player is still current, so completions from stale players are ignored.
        videoView.setOnCompletionListener {
            Logger.debug("ReadFragment", "video complete")
            val elapsed = progressTimer?.getPosition() ?: 0L
            viewModel.updateProgress(100, elapsed)
            BiUtil.updateQuitMaxPos(this@ReadFragment, 1f)
            if (userVisibleHint && isResumed && this.videoView == videoView) {
                onVideoComplete()
            }
        }

        // Starts only on a visible, resumed page whose current player is this one. Danmaku random
        // time follows duration: under 10 s it is kept, 10 to 20 s becomes 10 s, and longer is
        // halved. Example: 8 000 stays 8 000, 15 000 becomes 10 000, 60 000 becomes 30 000.
        videoView.setOnPreparedListener {
            if (isResumed && userVisibleHint && this.videoView == videoView) {
                videoView.start()
                progressTimer?.start()
                videoView.keepScreenOn = true
                stateView?.setState(0)
                stateView?.isEnabled = false
            }
            var duration = videoView.duration.toLong()
            danmakuView?.run {
                if (duration >= 10000) {
                    if (duration < 20000) {
                        duration = 10000
                    } else {
                        duration /= 2
                    }
                }
                randomTime = duration
            }
        }

        // Every error is logged and reported. The error screen appears only for the listed codes
        // and only before any progress tick. Returning true marks the error as handled.
        videoView.setOnErrorListener { _, what, _ ->
            Log.e("ReadFragment", "showVideo:$url, $what")
            CrashReport.postCatchedException(RuntimeException("视频播放失败：code=$what, url=$url"))
            if (!errorReported && (what == 100 || what == -110 || what == -10000 || what == -2)) {
                stateView?.isEnabled = true
                stateView?.showError("视频播放失败($what)")
            }
            true
        }

        // Info events also pause playback that is running on a hidden or paused page.
        videoView.setOnInfoListener { _, what, _ ->
            if ((!userVisibleHint || !isResumed) && videoView.isPlaying) {
                pauseAll(!paused)
            }
            when (what) {
                // The first rendered frame marks the content as shown, and the preview is cleared
                // 200 ms later through onPlaying.
                IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                    previewImageView?.postDelayed({
                        viewModel.onPlaying()
                    }, 200)
                    onContentShown()
                    stateView?.setState(0)
                    stateView?.isEnabled = false
                }
                IMediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    viewModel.onPlaying()
                }
            }
            // Returns false, so the info event is not marked as handled.
            false
        }

        val uri = Uri.parse(url)
        videoView.run {
            clearFocus()
            setVideoURI(uri)
        }
        ensurePlaybackHelper()
        updateFeedBottom()
        attachVideoView()
    }

    /**
     * A missing container is reported and nothing else happens. A player without a parent is added
     * at index 0, drawn below the other children and filling the container. A player already
     * attached instead gets a 3 s loading state, unless a load error is showing.
     */
    private fun attachVideoView() {
        val content = content ?: run {
            Logger.reportError("ReadFragment", "attachVideoView: not contentView", null)
            return
        }
        val stateView = stateView
        val videoView = videoView ?: return
        if (videoView.parent == null) {
            videoView.clearFocus()
            content.addView(videoView, 0, FrameLayout.LayoutParams(-1, -1).apply {
                gravity = Gravity.CENTER
            })
            return
        }
        if (!hasLoadError) {
            stateView?.showLoading("", false, 3000L)
        }
    }

    /**
     * Restarts the material, resets danmaku and then reapplies the comic size.
     */
    private fun restartComic() {
        comicView?.restartMaterial()
        onPlayFinished()
        setComicBottomOffset()
    }

    private fun onVideoComplete() {
        replayIfVisible()
        Logger.debug("ReadFragment", "onVideoComplete")
    }

    /**
     * When the engine state is 1, pending danmaku are cleared, comments are fetched again and
     * danmaku restarts. In any other state the engine is only prepared.
     */
    private fun onPlayFinished() {
        val danMuLayoutV2 = danmakuView ?: return
        if (danMuLayoutV2.engine.state == 1) {
            danMuLayoutV2.engine.scheduler.clear()
            commentViewModel.refresh(true)
            danMuLayoutV2.restart()
            return
        }
        danMuLayoutV2.prepare()
    }

    /**
     * Clears the error flags and marks the content as shown. The danmaku random time comes from
     * the long-image scroll duration, or else from the movie duration, then from the comic
     * auto-scroll duration, which wins when both exist. Only a visible page starts danmaku and the
     * read timer and becomes the shared current feed.
     */
    private fun onContentShown() {
        hasLoadError = false
        contentRemoved = false
        needRecRefresh = true
        if (viewModel.isLongImageFeed()) {
            danmakuView?.randomTime = viewModel.scrollDuration
        } else {
            val movieView = movieView
            val comicView = comicView
            if (movieView != null) {
                danmakuView?.randomTime = movieView.duration
            }
            comicView?.autoScrollHelper?.let {
                danmakuView?.randomTime = it.duration.toLong()
            }
        }
        if (userVisibleHint) {
            danmakuView?.prepare()
            viewModel.startReadTimer()
            readRecViewModel.setCurrentFeed(viewModel.feedData)
            readRecViewModel.setGuideVisible(true)
        }
        updateFeedBottom()
    }

    /**
     * Shows the bottom bar only while it is hidden and no load error or removal is active, fading
     * it in over 200 ms after a 100 ms delay. Long-image feeds hide the progress bar and turn off
     * scrolling inside the content.
     */
    private fun updateFeedBottom() {
        val layout = feedDrawBottom ?: return
        if (!layout.isVisible && !hasLoadError && !contentRemoved) {
            // Copies the feed's lemon count into the lemon view model so both counts match before
            // the bar appears.
            val lemonCount = viewModel.feedData?.lemonCount ?: 0
            giveLemonViewModel.currentFeed?.lemonCount = lemonCount
            updateLemonCount(lemonCount)
            layout.run {
                alpha = 0.0f
                visibility = View.VISIBLE
                animate().setStartDelay(100).alpha(1.0f).setDuration(200).start()
            }

            progressBar.visibility = if (viewModel.isLongImageFeed()) View.GONE else View.VISIBLE
            bottomSheet?.allowScrollInCountent = !viewModel.isLongImageFeed()
            updateRecCommentWords()
        }
    }

    internal fun dismissCommentDialog() {
        commentDialog?.dismiss()
    }

    /**
     * Priority is movie, then comic, then video, and only the first one present is restarted.
     */
    private fun playBgmOrComic() {
        if (movieView != null) {
            movieView?.restart()
            onPlayFinished()
            return
        }
        if (comicView != null) {
            restartComic()
            return
        }
        // The video is unmuted, started and rewound to 0. It is paused again 100 ms later if the
        // page is hidden by then and this player is still current.
        val videoView = videoView
        if (videoView != null) {
            videoView.start()
            videoView.setVolume(1.0f, 1.0f)
            videoView.seekTo(0)
            videoView.post(RestartVideoTask(videoView, this))
            videoView.postDelayed({
                if (this.videoView == videoView && !userVisibleHint) {
                    videoView.pause()
                }
            }, 100)
            onPlayFinished()
        }
    }

    /**
     * Posting an empty cover URL makes showPreviewImage fade the preview out before playback
     * restarts.
     */
    private fun replayIfVisible() {
        if (userVisibleHint && isResumed) {
            viewModel.coverUrlLive.postValue("")
            movieView?.rewind()
            playBgmOrComic()
        }
    }

    /**
     * A repeated value returns before super is called. Becoming visible starts page statistics
     * once, recovers a failed load, attaches the views and restarts playback. Becoming hidden
     * stops and rewinds everything, so the next visit starts from the beginning.
     */
    override fun setUserVisibleHint(newUserVisible: Boolean) {
        if (newUserVisible == userVisibleHint) return
        super.setUserVisibleHint(newUserVisible)
        Logger.debug("ReadFragment", "setUserVisibleHint:$newUserVisible, feed=${currentFeed?.id}, ${currentFeed?.title}")

        if (newUserVisible) {
            if (!viewModel.isPageStart) {
                viewModel.isPageStart = true
                viewModel.startTime = System.currentTimeMillis()
                viewModel.onPageStart()
            }
            viewModel.startReadTimer()

            // needRecRefresh means the content was already shown, so only the guide is shown.
            // After a load error the page reloads, unless the content was removed; then the
            // removal tip is shown again.
            if (needRecRefresh) {
                readRecViewModel.setGuideVisible(true)
            } else if (hasLoadError) {
                readRecViewModel.setGuideVisible(true)
                if (!contentRemoved) {
                    stateView?.showLoading("", false)
                    viewModel.reload()
                } else {
                    showContentRemoveTip()
                }
            }

            attachVideoView()
            attachMovieView()
            playBgmOrComic()
            updateRecCommentWords()
            return
        }
        // A hidden page that has a player drops its state view.
        if (videoView != null) {
            stateView?.setState(0)
        }
        viewModel.onHidden()
        viewModel.bgmPlayer.pause()
        viewModel.setBgmPlaying(false)
        viewModel.safeSet = false
        viewModel.bgmPaused = false

        movieView?.stopAll()
        movieView?.rewind()
        // Stopping and resetting the ticker sets the progress back for the next visit.
        progressTimer?.run {
            stop()
            reset()
        }
        videoView?.seekTo(0)
        pauseVideoView()
        videoView?.seekTo(0)
        comicView?.stopAutoScroll()
        // Long-image feeds keep their scroll position; other comics scroll back to the top.
        if (!viewModel.isLongImageFeed()) {
            comicView?.scrollByProgress(0f)
        }
        recCommentWordListView?.scrollToPosition(0)
    }

    /**
     * Logs a throwable so the call site shows in the log. The state view stays enabled and shows
     * the removal message without a reload button.
     */
    private fun showContentRemoveTip() {
        Logger.debugWithThrowable("ReadFragment", "showContentRemoveTip", Throwable())
        stateView?.run {
            isEnabled = true
            showError("资源失效了", false)
            styleErrorMessage()
        }
    }

    /**
     * Returns early once activated, so only the first gift changes the color.
     */
    private fun highlightLemonButton() {
        if (btnLemon.isActivated) return
        btnLemon.isActivated = true
        lemonNumText.setTextColor(ResourcesCompat.getColor(resources, R.color.text_highlight, null))
    }

    /**
     * A count of 0 hides the number but keeps its layout space. Other counts are shown in the
     * formatCount form.
     */
    internal fun updateLemonCount(total: Int) {
        if (total == 0) {
            lemonNumText.isInvisible = true
            return
        }
        lemonNumText.isVisible = true
        lemonNumText.text = total.formatCount()
    }

    /**
     * Clears the container and builds a new scene. It starts at once only on a resumed, visible
     * page; otherwise playBgmOrComic restarts it when the page becomes visible. A loop resets
     * danmaku and completion triggers a replay.
     */
    internal fun showMovie(movie: MovieJson) {
        stateView?.setState(0)
        content.removeAllViews()

        val movieSceneView = MovieSceneView(context!!)
        MovieSceneView.load(movieSceneView, movie)
        movieSceneView.progressListener = (object : MovieSceneView.ProgressListener {
            override fun onProgress(progress: Float) {
                val p = (progressBar.max * progress).toInt()
                progressBar.progress = p
                viewModel.updateProgress(p, movieSceneView.currentTime)
                BiUtil.updateQuitMaxPos(this@ReadFragment, progress)
            }
        })
        setMovieView(movieSceneView)
        movieSceneView.onLoopListener = {
            onPlayFinished()
        }
        movieSceneView.onCompleteListener = {
            replayIfVisible()
        }
        if (isResumed && userVisibleHint) {
            movieSceneView.startScene()
            onContentShown()
        }
        attachMovieView()
        updateFeedBottom()
    }

    /**
     * Scales the comic data to the screen width before setting it. Any exception while loading is
     * only logged, and the view is still attached and marked as shown. Material applies only when
     * given and plays at once only on a visible, resumed page.
     */
    private fun attachComic(comic: ComicJSONData, material: JsonObject? = null) {
        stateView?.setState(0)
        content.removeAllViews()
        val comicView = ComicView(context!!)
        comicView.setOnClickListener {
            viewModel.onUserClicked()
        }
        comicView.onItemLongClickListener = {
            readRecViewModel.saveImage(null, false); false
        }
        try {
            comic.scaleEntity(resources.displayMetrics.widthPixels)
            comic.resolveLongImage(resources.displayMetrics.widthPixels)
            comicView.setData(comic)
            if (material != null) {
                comicView.setMaterial(material, userVisibleHint && isResumed)
                setComicBottomOffset()
            }
        } catch (e: Exception) {
            Log.e("ReadFragment", "showComicView", e)
        }
        comicView.firstImageDrawable = viewModel.coverDrawable
        content.addView(comicView)
        setComicView(comicView)
        onContentShown()
        // Comic danmaku always loops.
        danmakuView.loop = true
    }

    /**
     * With an auto-scroll helper the view gets a 9:16 portrait height and is centered. Example:
     * width 1080 gives height 1920. The cast requires FrameLayout.LayoutParams.
     */
    private fun setComicBottomOffset() {
        comicView?.run {
            if (hasAutoScrollHelper()) {
                layoutParams.height =
                    (resources.displayMetrics.widthPixels * 16f / 9f).toInt()
                (layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
            }
        }
    }

    /**
     * Converts the images into comic blocks laid out as long images for the screen width. Danmaku
     * loops only for long-image feeds.
     */
    private fun addImageListView(imageList: List<ImageData>, material: JsonObject? = null) {
        stateView?.setState(0)
        val blocks = imageList.toComicBlockList()
        content.removeAllViews()
        val comicView = ComicView(context!!)
        comicView.setBlocks(ComicJSONData.resolveLongImage(resources.displayMetrics.widthPixels, blocks))
        if (material != null) {
            comicView.setMaterial(material, userVisibleHint && isResumed)
        }
        comicView.firstImageDrawable = viewModel.coverDrawable
        content.addView(comicView)
        comicView.setOnClickListener {
            viewModel.onUserClicked()
        }
        // Saves the long-pressed image with its query string removed (a.jpg?x=1 becomes a.jpg). A
        // missing URL becomes an empty string, and whether download is allowed is passed along.
        comicView.onItemLongClickListener = { item ->
            val url = item.getAbsoluteFileUrl()?.substringBefore('?')
            val image = ImageData(url ?: "", item.getHeight(), item.getWidth())
            readRecViewModel.saveImage(image, viewModel.isDownloadAllowed)
            false
        }
        comicView.setOnLongClickListener { readRecViewModel.showLongPressMenu(); false }
        setComicView(comicView)
        onContentShown()

        danmakuView.loop = viewModel.isLongImageFeed()
    }

    /**
     * Scrolls the word list slowly to its last item, only while the list is visible, the page is
     * resumed and the list is not empty. The post lets layout finish before the scroll starts.
     */
    private fun updateRecCommentWords() {
        val count = wordAdapter.itemCount
        if (recCommentWordListView.isVisible && isResumed && count != 0) {
            recCommentWordListView.post {
                val manager = recCommentWordListView?.layoutManager as? LinearLayoutManager ?: return@post
                val scroller = object : LinearSmoothScroller(requireContext()) {
                    // The per-pixel time is 10000 / densityDpi ms, so at 440 dpi each pixel takes
                    // about 22.7 ms and the scroll is much slower than the default.
                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                        10000f / displayMetrics.densityDpi

                    override fun calculateTimeForScrolling(dx: Int): Int {
                        // The base class's deceleration time is computed from this one.
                        return super.calculateTimeForScrolling(dx)
                    }

                    // Decelerates over the straight-line distance to the target. Example: dx 300
                    // and dy 400 give 500 px, and no update is made when the computed time is 0.
                    override fun onTargetFound(targetView: View, state: RecyclerView.State, action: Action) {
                        val dx = calculateDxToMakeVisible(targetView, horizontalSnapPreference)
                        val dy = calculateDyToMakeVisible(targetView, verticalSnapPreference)
                        val time = calculateTimeForDeceleration(Math.sqrt((dx * dx + dy * dy).toDouble()).toInt())
                        if (time > 0) {
                            action.update(-dx, -dy, time, mDecelerateInterpolator)
                        }
                    }
                }
                scroller.targetPosition = count - 1
                manager.startSmoothScroll(scroller)
            }
        }
    }

    /**
     * Posts to the shared page-lock LiveData, so the change reaches observers asynchronously and
     * can be sent from any thread.
     */
    private fun setSendEnabled(enabled: Boolean) {
        readRecViewModel.pageLockedLive.postValue(enabled)
    }

    /**
     * Tracks the click first, then sends logged-out users to login. Only a logged-in user opens
     * the report page.
     */
    private fun report(view: View) {
        val feed = viewModel.feedData ?: return
        BiTracker.trackPageClick(
            "201", "draw", "report", viewModel.buildStatParams(),
            feed.id, feed.type.toString(), feed.recPackageId.toString()
        )
        BiUtil.trackPopClick(
            "popclick_011", view, "read_share",
            value = arrayOf<Any?>(feed.id, feed.type, feed.recPackageId)
        )
        if (!viewModel.userRepo.isLoggedIn()) {
            AppRouter.openLogin()
            return
        }
        AppRouter.openReport(requireActivity(), feed.id, feed.type)
        viewModel.hideRefresh()
    }

    /**
     * Runs only for taps that were not drags. The stat params are copied to the lemon view model
     * before the gift, and the time is stamped only when the gift is accepted.
     */
    private fun giveLemon(view: View) {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start()
        highlightLemonButton()
        giveLemonViewModel.pramsMap = viewModel.buildStatParams()
        if (giveLemonViewModel.giveLemon()) {
            val current = System.currentTimeMillis()
            if (current - lastLemonClickTime >= 50L) {
                lastLemonClickTime = current
            }
        }
    }

    /**
     * Hiding fades both views over 300 ms and sets them GONE at the end. Showing makes them
     * visible first and then fades them in.
     */
    private fun setDescriptionVisible(visible: Boolean) {
        if (!visible) {
            titleView.animate().alpha(0.0f).setDuration(300L).start()
            contentScrollView.animate().alpha(0.0f).setDuration(300L).withEndAction {
                contentScrollView?.visibility = View.GONE
                titleView?.visibility = View.GONE
            }.start()
            return
        }
        contentScrollView.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        titleView.animate().alpha(1.0f).setDuration(300L).start()
        contentScrollView.animate().alpha(1.0f).setDuration(300L).start()
    }

    /**
     * Loads the avatar as a square the size of the button width, with rounded corners and a
     * placeholder for loading and errors. Nothing loads while the fragment has no activity.
     */
    private fun showAvatar(profile: UserProfile) {
        if (activity != null) {
            val width = btnAvatar.layoutParams.width
            Glide.with(this)
                .load(ResourceLoader.toOriginalUrl(profile.avatar))
                .override(width)
                .transform(CustomRoundedCorners(-1, 2.0f, width = width, height = width))
                .placeholder(R.drawable.img_avatar)
                .error(R.drawable.img_avatar)
                .into(btnAvatar)
        }
    }

    /**
     * Type 11 shows an image list, 13 a comic and 14 a scene. Types 12 and 51 fall through to the
     * video URL, and any other type is ignored. A missing payload shows an error without a reload
     * button. Material is deep-copied, so each renderer gets its own JSON tree.
     */
    private fun showContent(data: ReleaseContentData) {
        when (data.type) {
            11 -> {
                val imgList = data.imgListObj
                if (imgList != null) {
                    addImageListView(imgList, data.material?.deepCopy())
                    return
                }
                stateView?.showError(showReloadBtn = false)
                return
            }
            12, 51 -> Unit
            13 -> {
                val comicData = data.comicData
                if (comicData == null) {
                    stateView?.showError(showReloadBtn = false)
                    return
                }
                attachComic(comicData, data.material?.deepCopy())
                return
            }
            14 -> {
                val movieJson = data.movieJson
                if (movieJson == null) {
                    stateView?.showError(showReloadBtn = false)
                    return
                }
                movieJson.materialJson = data.material?.deepCopy()
                showMovie(movieJson)
                return
            }
            else -> return
        }
        val videoUrl = data.videoListObj?.videoUrl
        if (videoUrl.isNullOrEmpty()) {
            stateView?.showError(showReloadBtn = false)
            return
        }
        showVideo(ResourceLoader.toOriginalUrl(videoUrl))
    }

    /**
     * Code 86666 shows the removal tip and sets contentRemoved. Other codes show the message with
     * a reload button. In both cases all content, danmaku and the bottom bar are torn down, and a
     * visible page still becomes the shared current feed.
     */
    private fun showLoadError(error: Pair<String, Int>) {
        stateView?.isEnabled = true
        val removed: Boolean
        if (error.second != 86666) {
            stateView?.showError(error.first, true)
            removed = false
        } else {
            showContentRemoveTip()
            removed = true
        }
        hasLoadError = true
        needRecRefresh = false
        contentRemoved = removed
        feedDrawBottom.visibility = View.GONE
        feedDrawBottom.animate().cancel()
        progressBar.visibility = View.GONE
        danmakuView.release()
        danmakuView.engine.reset()
        btnDanMu.visibility = View.GONE
        bgmCover.visibility = View.GONE
        content.removeAllViews()
        setVideoView(null)
        setComicView(null)
        setMovieView(null)
        if (userVisibleHint) {
            readRecViewModel.setCurrentFeed(viewModel.feedData)
            readRecViewModel.setGuideVisible(true)
        }
    }

    /**
     * The switch is disabled until the slide animation ends, so repeated taps cannot overlap
     * animations. Enabling shows the inputs at once and slides the bar back to 0. Disabling slides
     * it down by height minus btnCommentInput.top (300 - 120 = 180 px) and hides the inputs
     * afterwards.
     */
    private fun updateDanmuState(enabled: Boolean) {
        danmakuView.visibility = if (enabled) View.VISIBLE else View.GONE
        btnDanMu.isSelected = enabled
        btnDanMu.isEnabled = false
        if (enabled) {
            btnCommentInput.visibility = if (!enabled) View.INVISIBLE else View.VISIBLE
            btnCommentEmoji.visibility = if (!enabled) View.INVISIBLE else View.VISIBLE
            recCommentWordListView.visibility = if (!enabled) View.INVISIBLE else View.VISIBLE
            feedDrawBottom.animate().translationY(0.0f).withEndAction {
                btnDanMu?.isEnabled = true
            }.start()
            return
        }
        val endAction = Runnable {
            btnCommentInput?.visibility = if (!enabled) View.INVISIBLE else View.VISIBLE
            btnCommentEmoji?.visibility = if (!enabled) View.INVISIBLE else View.VISIBLE
            recCommentWordListView?.visibility = if (!enabled) View.INVISIBLE else View.VISIBLE
            btnDanMu?.isEnabled = true
        }
        feedDrawBottom.animate()
            .translationY((feedDrawBottom.height - btnCommentInput.top).toFloat())
            .withEndAction(endAction)
            .start()
    }

    private fun showCommentDialog(type: Int) {
        // The dialog and its three observers are created once per view (onDestroyView clears it);
        // later calls only refresh its reply text and input type.
        if (commentDialog == null) {
            val dialog = CommentSendDialog(context!!)
            commentDialog = dialog
            dialog.onSendComment = CommentSendHandler(this, "comment_input_dialog")
            val emojiEntrance = EmojiEntranceClick(this)
            dialog.onEmojiButtonClick = { v ->
                BiUtil.trackClick("click_014", v, popId = "comment_input_dialog")
                emojiEntrance(v)
            }
            dialog.onCommentEditClick = ClickLogHandler(this)
            dialog.reloadClickListener = InputClickListener(this)
            dialog.onEmojiSelected = EmojiSelectHandler(this, "comment_input_dialog")
            dialog.onRecommendWordSelected = { word ->
                BiUtil.trackClick("click_009", null, popId = "comment_input_dialog", value = arrayOf<Any?>(word))
            }
            commentViewModel.emojiPackages.observe(viewLifecycleOwner, Observer {
                dialog.setEmojiPackages(it)
            })
            dialog.setOnCancelListener {
                dismissCommentDialog()
            }
            dialog.onKeyboardHeightChanged = { height ->
                setSendEnabled(height > 0)
            }
            commentViewModel.commentWords.observe(viewLifecycleOwner, Observer { dialog.setRecommendWords(it) })
            commentViewModel.sendState.observe(viewLifecycleOwner, Observer { dialog.setSendEnabled(it == 1) })
        }
        val dialog = commentDialog ?: return
        // The bottom bar is hidden while the dialog is open. The dismiss listener restores it
        // through updateFeedBottom, which fades it in only while it is hidden.
        feedDrawBottom.clearFocus()
        feedDrawBottom.visibility = View.GONE
        // A pending danmaku reply becomes the hint text, converted to an emoji spannable. Without
        // one the hint is cleared.
        val content = commentViewModel.replyDanmu?.content
        val reply = if (content != null) EmojiHelper.toSpannable(content) else null
        dialog.setReplyHint(reply)
        dialog.mode = type
        dialog.show()
        dialog.setOnDismissListener {
            updateFeedBottom()
        }
    }

    /**
     * A blank URL fades out a visible preview and then clears it; a preview that is already hidden
     * is left alone. A non-blank URL cancels any running fade and shows the image at full opacity.
     */
    private fun showPreviewImage(url: String?) {
        val view = previewImageView ?: return
        if (activity != null) {
            if (url.isNullOrBlank()) {
                if (view.visibility == View.VISIBLE) {
                    view.animate().alpha(0.0f).withEndAction(ClearImageRunnable(this, view)).start()
                    return
                }
            } else {
                view.visibility = View.VISIBLE
                view.animate().cancel()
                Glide.with(this).load(url).into(view)
                view.alpha = 1.0f
            }
        }
    }

    /**
     * Unlocks the page, opens the source feed and clears the LiveData, so a later observer does
     * not open it again.
     */
    private fun openSourceFeed(data: FeedData?) {
        val activity = this.activity ?: return
        if (data != null) {
            setSendEnabled(false)
            AppRouter.startRead(activity, data)
            viewModel.sourceFeedLive.value = null
        }
    }

    /**
     * State 1 locks sending, 2 unlocks it and shows a toast, and 3 clears the input, closes the
     * dialog by posting 0 and refreshes the copper reward. Any other value, including 0 from null,
     * does nothing.
     */
    private fun onCommentSendState(state: Int) {
        when (state) {
            1 -> setSendEnabled(true)
            2 -> {
                setSendEnabled(false)
                ToastUtils.show("发送失败，请稍候重试")
            }
            3 -> {
                commentDialog?.clearInput()
                viewModel.commentInputLive.postValue(0)
                setSendEnabled(false)
                readRecViewModel.copperTask.refreshTaskReward()
            }
        }
    }

    /**
     * A null or unknown channel shows the default share icon.
     */
    private fun updateShareIcon(channel: String?) {
        when (channel) {
            "moment" -> btnShare.setImageResource(R.drawable.ic_draw_share_moment)
            "qzone" -> btnShare.setImageResource(R.drawable.ic_draw_share_qzone)
            "weibo" -> btnShare.setImageResource(R.drawable.ic_draw_share_weibo)
            "download" -> btnShare.setImageResource(R.drawable.ic_read_download)
            else -> btnShare.setImageResource(R.drawable.ic_draw_share)
        }
    }

    /**
     * The first visible request inflates the stub and attaches the click and expand listeners
     * once. The expand listener stamps elapsedMillis for hideCreationFloatTip. A hide request
     * before inflation does nothing.
     */
    private fun setCreationTipVisible(visible: Boolean) {
        val tipView = view?.findViewById<SideFloatView>(R.id.creationFloatTipView)
        if (visible && tipView == null) {
            view!!.findViewById<ViewStub>(R.id.creationFloatTipStub)?.isVisible = true
            view?.findViewById<SideFloatView>(R.id.creationFloatTipView)?.let {
                it.setOnClickListener { v -> onVoteClick(v) }
                val expandTracker = SideFloatCallback(this)
                it.onExpandListener = { tip, expanded, byUser ->
                    viewModel.elapsedMillis = System.currentTimeMillis()
                    expandTracker(tip, expanded, byUser)
                }
            }
            return
        }
        tipView?.isVisible = visible
    }

    private fun updateBgmCover(url: String?) {
        bgmCover.visibility = if (!url.isNullOrBlank()) View.VISIBLE else View.GONE
    }

    private fun setBgmSelected(selected: Boolean) {
        bgmCover.isSelected = selected
    }

    /**
     * The dialog and its three observers are built once per view. Delete is shown only when the
     * feed's author id equals the current user's id, and download follows isDownloadAllowed.
     */
    private fun showShareDialog(show: Boolean) {
        if (!show) {
            shareDialog?.dismiss()
            return
        }
        if (shareDialog == null) {
            val dialog = ShareDialog(requireContext())
            dialog.onItemClick = SharePlatformHandler(this)
            dialog.onReportClick = { report(it) }
            dialog.onDanmuSettingClick = ShowMoreMenuHandler(this)
            dialog.onDeleteClick = DeleteClickHandler(this)
            dialog.onClaimClick = { viewModel.toggleCollect() }
            dialog.onDownloadClick = ImageClickHandler(this)
            dialog.onCreationClick = { readRecViewModel.showMoreOptionFromMenu(requireActivity()) }
            shareDialog = dialog
            viewModel.collectLive.observe(viewLifecycleOwner, EnabledObserver(this))
            viewModel.allowCopyLive.observe(viewLifecycleOwner, VisibleObserver(this))
            readRecViewModel.deleteResult.observe(viewLifecycleOwner, Observer { if (it == true) shareDialog?.dismiss() })
        }
        shareDialog?.setDeleteVisible(viewModel.feedData?.userInfo?.userId == viewModel.currentUser.userProfile.userId)
        shareDialog?.setDownloadVisible(viewModel.isDownloadAllowed)
        shareDialog?.show()
        val feed = viewModel.feedData ?: return
        BiUtil.trackShowOrPopDisplay(
            "popdisp_004", this, "read_share",
            value = *arrayOf<Any?>(feed.id, feed.type.toString(), feed.recPackageId ?: "null")
        )
    }

    /**
     * Logged-in users vote with their user id and others go to login. Tracking runs only when a
     * feed is present.
     */
    internal fun onVoteClick(view: View) {
        if (viewModel.userRepo.isLoggedIn()) {
            viewModel.voteController.vote(viewModel.currentUser.userProfile.userId)
        } else {
            AppRouter.openLogin(view.context)
        }
        val feed = viewModel.feedData ?: return
        BiUtil.trackClick(
            "click_032", view, this,
            value = arrayOf<Any?>(feed.id, feed.type, feed.recPackageId)
        )
    }

    private fun showActivityRemovedAlert(message: String) {
        // Confirming the alert is tracked and reloads the feed.
        FlashAlertDialog.showMessage(requireContext(), message, getString(R.string.btn_got_it), callback = {
            ActivityRemovedLogHandler(this)()
            viewModel.reload()
        })
        // The alert is cleared right after it is shown.
        viewModel.voteController.clearAlert()
        BiUtil.trackShowOrPopDisplay(
            "popdisplay_013", this, "activity_work_removed_alert",
            value = *arrayOf<Any?>(currentFeed?.id, currentFeed?.type)
        )
    }

    companion object
}
