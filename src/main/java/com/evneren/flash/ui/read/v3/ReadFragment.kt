/*
 * Runs one page of the v3 reader. onAttach makes the page's own view models and the activity-wide
 * ReadRecViewModel, and binds any work already set. onViewCreated wires the buttons and registers
 * every observer on the view lifecycle. The observers call back into the internal show and
 * dispatch methods, which put a single content view into content and then mark it shown through
 * onContentShown. setUserVisibleHint, onPause and onResume start, pause or rewind that content,
 * the danmu layer, the background music and the read timer. The flags contentShown, hasLoadError
 * and contentRemoved decide whether danmu restart, whether showing the page reloads, and whether
 * the removed tip appears. onDestroyView releases the content views and clears the flags.
 */
package com.evneren.flash.ui.read.v3

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.MediaController
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProviders
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.glide.CustomRoundedCorners
import com.bumptech.glide.Glide
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.feed.ReleaseContentData
import com.evneren.flash.model.feed.toComicBlockList
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.read.CommentSendDialog
import com.evneren.flash.ui.read.CommentViewModel
import com.evneren.flash.ui.read.DanmuSpeedDialog
import com.evneren.flash.ui.read.FeedLemonViewModel
import com.evneren.flash.ui.read.dialog.ShareDialog
import com.evneren.flash.utils.MediaPlayerProgress
import com.evneren.flash.utils.ProgressTicker
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.utils.formatCount
import com.evneren.flash.widget.emoji.EmojiHelper
import com.evneren.flash.widget.player.VideoView2
import com.evneren.lib.core.utils.ToastUtils
import com.fenvezo.player.audio.AudioFocusHelper
import com.fenvezo.player.comic.adapter.ComicView
import com.fenvezo.player.comic.adapter.MovieSceneView
import com.fenvezo.player.data.MovieJson
import com.fenvezo.player.data.comic.ComicJSONData
import com.fenvezo.player.util.ResourceLoader
import com.google.gson.JsonObject
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.ijk.media.player.IMediaPlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_read_v3.*

/**
 * One work in the v3 reader's pager: its comic, pictures, movie or video, the danmu layer over it,
 * the side buttons (author, follow, lemon, share, background music, delete) and the bottom bar
 * (source and creation, title, text, progress, comment entries, danmu switch). ReadPagerAdapter
 * reuses these fragments, so the work comes through setFeedData. The page is current while the
 * activity's ReadRecViewModel names its work (CurrentFeedObserver): then it plays, shows danmu and
 * counts read time. The observers and click handlers of this package do the page's jobs; their
 * sources are registered in onViewCreated and when the sheets are built.
 */
@BiPage(displayEvent = "disp_014", quitEvent = "quit_014")
class ReadFragment : ViewModelSupportFragment() {
    // The work last handed in. It can arrive before onAttach, when the view models do not exist
    // yet, so it is kept here and bound there.
    internal var feedData: FeedData? = null
    // Page-scoped. It is assigned in onAttach, and reading it earlier throws, which is why
    // setUserVisibleHint checks isInitialized first.
    internal lateinit var viewModel: ReadViewModel
    // Activity-scoped, so every page of the pager shares this one instance: the current work and
    // the danmu switch are read from it.
    internal lateinit var readRecViewModel: ReadRecViewModel
    internal lateinit var commentViewModel: CommentViewModel
    private lateinit var giveLemonViewModel: FeedLemonViewModel

    // Built on the first showShareDialog of a view and set back to null in onDestroyView.
    internal var shareDialog: ShareDialog? = null
    private var commentDialog: CommentSendDialog? = null
    // The page holds content in one of three holders. replayContent tries them in the order movie,
    // comic, video.
    internal var comicView: ComicView? = null
    private var movieView: MovieSceneView? = null
    private var videoView: VideoView2? = null
    // Ticks the video's progress. It is made in showVideo and stopped whenever the page pauses or
    // hides.
    internal var progressTracker: ProgressTicker? = null
    // Audio focus for video only. ensurePlaybackHelper makes it lazily, and onDestroyView drops
    // it.
    private var playbackHelper: AudioFocusHelper? = null
    // The fetch started by openSource. A new click disposes the previous fetch, so only the last
    // one delivers a result.
    private var sourceDisposable: Disposable? = null

    /** 内容已展示过 **/
    private var contentShown = false

    /** 是否加载失败过 **/
    private var hasLoadError = false
    // Set only when the load error has code 86666. When the page shows again, it then shows the
    // removed tip instead of loading again.
    private var contentRemoved = false

    /** 已收到播放进度，之后的播放错误不再提示 **/
    private var errorReported = false

    /** A speed picked on the speed dialog goes to the danmu layer at once. */
    internal val onSpeedLevelChanged: ((Int) -> Unit)? = { level ->
        danmakuView?.speedLevel = level
    }

    /** 弹幕速度 */
    private val danmuSpeedDialog: DanmuSpeedDialog by lazy(EmojiDialogFactory(this))

    fun getViewModel(): ReadViewModel = viewModel

    fun getReadRecViewModel(): ReadRecViewModel = readRecViewModel

    fun getFeedData(): FeedData? = feedData

    fun getCommentDialog(): CommentSendDialog? = commentDialog

    // The first read runs the lazy initializer, so it needs the fragment attached for a context.
    fun getSpeedDialog(): DanmuSpeedDialog = danmuSpeedDialog

    // Safe to call before attach. The work is stored, and onAttach binds it once the view models
    // exist.
    fun setFeedData(data: FeedData) {
        feedData = data
        // Before the page is attached onAttach binds it; a reused page gets its new work there too.
        if (isAdded) {
            bindFeed(data)
        }
    }

    // Sends the same work to all three page-scoped view models. It must run after onAttach,
    // because all three fields are lateinit.
    private fun bindFeed(data: FeedData) {
        viewModel.setFeed(data)
        commentViewModel.setFeed(data)
        giveLemonViewModel.setFeedData(data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The page view models are keyed to this fragment, so a reused page keeps its instances
        // and only gets a new work through bindFeed.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory)[ReadViewModel::class.java]
        commentViewModel = ViewModelProviders.of(this, viewModelProviderFactory)[CommentViewModel::class.java]
        giveLemonViewModel = ViewModelProviders.of(this, viewModelProviderFactory)[FeedLemonViewModel::class.java]
        // Keyed to the activity, not the fragment, so all pages see the same current work and
        // danmu visibility.
        readRecViewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)[ReadRecViewModel::class.java]
        // Binds a work that setFeedData stored before the page was attached.
        feedData?.let { bindFeed(it) }
        // The page starts hidden; CurrentFeedObserver shows it once the pager reaches its work. This
        // comes after the view models are assigned, because the hidden branch uses them.
        userVisibleHint = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no work yet, each value is the string "null", because toString on a null gives
        // "null".
        BiUtil.setPageValues(this, feedData?.id.toString(), feedData?.type.toString(), feedData?.recPackageId.toString())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_read_v3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Children such as the video and comic views cannot take focus.
        content.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // The page stays in loading until onContentShown sets state 0, or until an error replaces
        // it.
        stateView.showLoading("", false, 1000L)
        // A retry shows loading again and reloads the work by its type.
        stateView.onReloadClickListener = View.OnClickListener {
            stateView.showLoading("", false)
            viewModel.loadByType()
        }
        // The title shows at once from the work, before titleLive delivers it.
        feedData?.let { titleView.text = it.title }

        btnAvatar.setOnClickListener {
            viewModel.onHeadClick()
            BiUtil.trackClick("click_019", it, this,
                value = arrayOf<Any?>(feedData?.authorId, feedData?.id, feedData?.type, feedData?.recPackageId))
        }
        followButton.setOnClickListener { follow(it) }
        btnLemon.setOnClickListener { giveLemon() }
        btnShare.setOnClickListener {
            // The sheet is not opened here. The flag goes through liveDialogLive, which
            // ShareDialogObserver watches below.
            viewModel.liveDialogLive.value = true
            BiUtil.trackClick("click_007", it, this,
                value = arrayOf<Any?>(feedData?.id, feedData?.type, feedData?.recPackageId))
        }
        bgmCover.setOnClickListener {
            BiRules.trackEvent("click,draw_bgm_pop,,201", ReadViewModel.getReportParams())
            // isSelected has not changed yet, so an unselected cover is tracked as "open".
            BiUtil.trackClick("click_015", it, this, value = arrayOf<Any?>(if (!it.isSelected) "open" else "close"))
            // The click does not flip isSelected itself; that happens only through setBgmSelected.
            // For example, a selected cover gives bgmDisabled true and then applyBgm(false).
            viewModel.bgmDisabled = it.isSelected
            viewModel.applyBgm(!viewModel.bgmDisabled)
        }
        // One handler instance serves the remove button for the life of this view. The share sheet
        // makes its own handler.
        val deleteHandler = DeleteClickHandler(this)
        removeWorkBtn.setOnClickListener { deleteHandler(it) }
        val createHandler = CreateShareHandler(this)
        creationButton.setOnClickListener { createHandler(it) }
        sourceTextView.setOnClickListener { openSource() }
        btnCommentInput.setOnClickListener {
            // Clearing the reply makes the sheet open as a new comment: showCommentDialog reads
            // replyDanmu for its hint.
            commentViewModel.replyDanmu = null
            // The sheet is not opened directly. The mode (1 here, 2 for the emoji button) goes
            // through sendProgressLive, and cancelling the sheet sets that value back to 0.
            viewModel.sendProgress(1)
            BiUtil.trackClick("click_013", null, this, elementId = R.id.msgSendBtn,
                value = arrayOf<Any?>(feedData?.id, feedData?.type, feedData?.recPackageId))
        }
        btnCommentEmoji.setOnClickListener {
            commentViewModel.replyDanmu = null
            viewModel.sendProgress(2)
            BiUtil.trackClick("click_014", it, this, value = arrayOf<Any?>(feedData?.id, feedData?.type, feedData?.recPackageId))
        }
        btnDanMu.setOnClickListener {
            // The new state is the opposite of the button's selection. The shared flag then
            // reaches every page, and setDanmuVisible sets the selection back.
            val enable = !it.isSelected
            readRecViewModel.setVisible(enable)
            val on = if (enable) "open" else "close"
            BiTracker.trackPageClick("201", "draw", "barrage_switch", ReadViewModel.getReportParams(), on)
            BiUtil.trackClick("click_016", it, this, value = arrayOf<Any?>(on))
        }

        // The view lifecycle owner drops these observers with the view. Each new view registers
        // them again.
        val owner = viewLifecycleOwner
        viewModel.titleLive.observe(owner, Observer { titleView.text = it })
        viewModel.descLive.observe(owner, ContentTextObserver(this))
        viewModel.sourceDescLive.observe(owner, SourceTextObserver(this))
        viewModel.copyAndSourceLayoutVisible.observe(owner, CreationSourceObserver(this))
        viewModel.allowCopyLive.observe(owner, CreationButtonObserver(this))
        viewModel.userLive.observe(owner, UserProfileObserver(this))
        viewModel.followLive.observe(owner, FollowButtonObserver(this))
        viewModel.liveStatusLive.observe(owner, LiveBorderObserver(this))
        viewModel.auditPassedLive.observe(owner, InteractionVisibilityObserver(this))
        viewModel.guideShownLive.observe(owner, BooleanTriggerObserver(this))
        viewModel.downloadAllowedLive.observe(owner, ProgressBarObserver(this))
        viewModel.coverUrlLive.observe(owner, SubtitleObserver(this))
        viewModel.shareGuideLive.observe(owner, CaptionObserver(this))
        viewModel.bgmTitleLive.observe(owner, TextObserver(this))
        viewModel.judgeLive.observe(owner, BgmSelectedObserver(this))
        viewModel.liveDialogLive.observe(owner, ShareDialogObserver(this))
        viewModel.deleteAllowedLive.observe(owner, RemoveWorkButtonObserver(this))
        viewModel.errorLive.observe(owner, ResultObserver(this))
        viewModel.comicDataLive.observe(owner, ComicDataObserver(this))
        viewModel.imageListLive.observe(owner, ContentListObserver(this))
        viewModel.movieJsonLive.observe(owner, MovieJsonObserver(this))
        viewModel.videoLive.observe(owner, VideoUrlObserver(this))
        viewModel.releaseContentLive.observe(owner, ReleaseContentObserver(this))
        viewModel.feedLive.observe(owner, FeedDataObserver(this))
        viewModel.sendProgressLive.observe(owner, PositiveIntObserver(this))
        viewModel.pageCountLive.observe(owner, DanmuSpeedObserver(this))
        viewModel.guideTimerLive.observe(owner, SlideGuideObserver(this))
        // Only the yes/no answer reaches the observer: true exactly when the share type equals
        // SHARE_TYPE_GIVE.
        Transformations.map(viewModel.shareTypeLive) { it == ReadViewModel.SHARE_TYPE_GIVE }
            .observe(owner, LemonVisibilityObserver(this))
        viewModel.voteController.visibleData.observe(owner, VoteVisibilityObserver(this))
        viewModel.voteController.titleData.observe(owner, VoteTitleObserver(this))
        viewModel.voteController.voteNumData.observe(owner, VoteCountTextObserver(this))
        viewModel.voteController.rankData.observe(owner, VoteOrderObserver(this))
        viewModel.voteController.enabledData.observe(owner, VoteStoppedObserver(this))
        viewModel.voteController.ticketCountData.observe(owner, VoteCountObserver(this))
        viewModel.voteController.remainTicketCountData.observe(owner, TicketCountObserver(this))
        viewModel.voteController.alertMsgData.observe(owner, NonEmptyStringObserver(this))
        commentViewModel.danmuList.observe(owner, DanmuObserver(this))
        commentViewModel.sendState.observe(owner, IntegerPositionObserver(this))
        giveLemonViewModel.lemonLive.observe(owner, IntValueObserver(this))
        readRecViewModel.visibleData.observe(owner, BooleanStateObserver(this))
        // Tells the page whether it is the current one. The page otherwise starts hidden, from
        // onAttach.
        readRecViewModel.currentFeedData.observe(owner, CurrentFeedObserver(this))
    }

    // Everything tied to this view is released before super, and the flags are reset so the next
    // view starts as not shown.
    override fun onDestroyView() {
        previewImageView?.isVisible = false
        progressTracker?.stop()
        danmakuView?.release()
        // Stops playback and removes the player from its parent.
        setVideoView(null)
        shareDialog?.dismiss()
        shareDialog = null
        setComicView(null)
        setMovieView(null)
        // The sheet is dismissed before the reference is dropped, so no sheet stays on screen
        // without a holder.
        dismissCommentDialog()
        // Cleared so the next view builds fresh sheets over its own observers.
        commentDialog = null
        playbackHelper = null
        // A source fetch still running no longer delivers to a page without a view.
        sourceDisposable?.dispose()
        contentShown = false
        contentRemoved = false
        hasLoadError = false
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        pauseAll()
        // Votes are flushed on every pause, whether or not the page is current.
        viewModel.voteController.flushVotes()
    }

    // Only pauses. Unlike the hidden branch of setUserVisibleHint, it keeps positions so that
    // resumeAll continues where playback stopped.
    private fun pauseAll() {
        danmakuView?.pause()
        comicView?.pauseAll()
        playbackHelper?.abandonFocus()
        pauseVideoView()
        progressTracker?.stop()
        movieView?.pause()
        viewModel.applyBgm(false)
    }

    private fun pauseVideoView() {
        videoView?.pause()
        // Muted as well as paused; playing again restores full volume.
        videoView?.setVolume(0F, 0F)
    }

    override fun onResume() {
        super.onResume()
        // Only the current page plays again. A neighbouring page in the pager stays paused.
        if (userVisibleHint) {
            resumeAll()
            viewModel.checkLiveStatus()
        }
        // The vote state and the task reward refresh on every resume, for current and neighbouring
        // pages alike.
        viewModel.voteController.reload()
        readRecViewModel.readController.refreshTaskReward()
    }

    private fun resumeAll() {
        viewModel.playBgmIfReady()
        danmakuView?.restartLoop()
        videoView?.start()
        videoView?.setVolume(1.0f, 1.0f)
        progressTracker?.start()
        movieView?.resume()
        comicView?.resumeAll()
        // Audio focus is asked for only when a video view exists. Comic and movie playback do not
        // ask for it.
        if (videoView != null) {
            ensurePlaybackHelper()
        }
    }

    private fun ensurePlaybackHelper() {
        // Built on the application context, so the helper does not hold this fragment's activity.
        // Each call asks for focus again.
        if (playbackHelper == null) playbackHelper = AudioFocusHelper(requireContext().applicationContext)
        playbackHelper?.requestFocus(object : AudioFocusHelper.AudioFocusCallback {})
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Repeated calls with the same value do nothing, so playback is not restarted or rewound
        // twice.
        if (isVisibleToUser == userVisibleHint) return
        super.setUserVisibleHint(isVisibleToUser)
        Logger.debug("ReadFragment", "setUserVisibleHint:$isVisibleToUser, feed=${feedData?.id}")
        // Before onAttach, super stores the hint and nothing more happens. onAttach then sets
        // false, which runs the hidden branch once the view models exist.
        if (!this::viewModel.isInitialized) return

        if (isVisibleToUser) {
            // Reading restarts from now each time the page shows. The hidden branch stops the
            // timer and reports the time.
            viewModel.startTime = System.currentTimeMillis()
            viewModel.readTimerRunning = true
            viewModel.playBgmIfReady()
            viewModel.reportReadDraw()
            viewModel.startReadTimer()
            // The slide guide shows on the first page ever read; the read timer takes it away.
            if (viewModel.slideGuideShown == 0 && !ReadRecViewModel.isSlideGuideDisabled()) {
                ProgressConsumer(viewModel).accept(1)
            }
            // A page that failed earlier tries again when shown, unless the work was removed: then
            // it shows only the removed tip.
            if (hasLoadError) {
                if (contentRemoved) {
                    showContentRemoveTip()
                } else {
                    stateView?.showLoading("", false)
                    viewModel.loadByType()
                }
            }
            // Views made while the page was hidden are added now. Each attach skips a view that
            // already has a parent.
            attachVideoView()
            attachMovieView()
            replayContent()
            return
        }
        // Hidden: the read time is reported, the music and every kind of content stop and go back
        // to the start for the next time the page shows.
        viewModel.stopReadTimer()
        viewModel.applyBgm(false)
        danmakuView?.pause()
        movieView?.stopAll()
        movieView?.rewind()
        progressTracker?.run {
            stop()
            reset()
        }
        videoView?.seekTo(0)
        pauseVideoView()
        comicView?.stopAutoScroll()
        // Long image works keep their scroll position; any other comic scrolls back to the top.
        if (!viewModel.isLongImageFeed()) {
            comicView?.scrollByProgress(0f)
        }
    }

    /** Starts the shown content from its beginning: the movie, else the comic, else the video. */
    private fun replayContent() {
        // The local copy lets the smart cast work on a mutable property.
        val movieView = movieView
        if (movieView != null) {
            movieView.restart()
            // After a restart the danmu start over as well, through onPlayFinished.
            onPlayFinished()
            return
        }
        if (comicView != null) {
            restartComic()
            return
        }
        val videoView = videoView ?: return
        videoView.setVolume(1.0f, 1.0f)
        videoView.seekTo(0)
        // The video starts only on a resumed page. Otherwise onResume starts it through resumeAll.
        if (isResumed) {
            videoView.start()
            ensurePlaybackHelper()
        }
        videoView.post(RestartVideoTask(videoView, this))
        onPlayFinished()
    }

    /**
     * The content starts (again) on a shown page: the danmu layer drops what it showed, the
     * comments load again from their first page and play from the start.
     */
    private fun onPlayFinished() {
        val danmaku = danmakuView ?: return
        // Before the content shows, onContentShown prepares the danmu instead. On a hidden page
        // they wait until it is shown.
        if (!userVisibleHint || !contentShown) return
        danmaku.release()
        // Comments load again from their first page, and the danmu layer prepares again after its
        // release.
        commentViewModel.refresh(true)
        danmaku.prepare()
    }

    private fun setVideoView(v: VideoView2?) {
        // Setting the same view again does nothing, so a playing video is not stopped by a
        // repeated call.
        if (videoView == v) return
        videoView?.apply {
            // A failure to stop or remove the old player is reported and swallowed, so the new
            // view is still set.
            try {
                stopPlayback()
                (parent as? ViewGroup)?.removeView(this)
            } catch (e: Exception) {
                Logger.reportError("ReadFragment", "remove video view", e)
            }
        }
        videoView = v
    }

    private fun setComicView(view: ComicView?) {
        // The old comic view is released and removed before the new one is kept.
        if (comicView == view) return
        comicView?.apply {
            release()
            (parent as? ViewGroup)?.removeView(this)
        }
        comicView = view
        view?.run {
            placeholderRes = R.drawable.list_item_placeholder
            errorRes = R.drawable.load_failed_placeholder
            progressListener = PlayerProgressListener(this, this@ReadFragment)
            // When the comic ends, the page waits 100 ms before DelayedRefreshTask runs.
            onCompleteListener = {
                postDelayed(DelayedRefreshTask(this@ReadFragment), 100)
            }
        }
    }

    private fun setMovieView(view: MovieSceneView?) {
        // The old movie view stops and leaves its parent, so two scenes never play in the same
        // page.
        if (movieView == view) return
        movieView?.apply {
            stopAll()
            (parent as? ViewGroup)?.removeView(this)
        }
        movieView = view
    }

    private fun attachMovieView() {
        val movieView = movieView ?: return
        // Adding a view that already has a parent would throw, so a second attach does nothing.
        if (movieView.parent == null) {
            content?.addView(movieView)
        }
    }

    private fun attachVideoView() {
        val videoView = videoView ?: return
        if (videoView.parent == null) {
            // Index 0 puts the video under the other children of content. The -1 values mean
            // match_parent, and the video is centred.
            content?.addView(videoView, 0, FrameLayout.LayoutParams(-1, -1).apply { gravity = Gravity.CENTER })
        }
    }

    // The entry point for handlers outside this class; it goes to the private onComicComplete.
    internal fun forwardOnComicComplete() {
        onComicComplete()
    }

    /** The comic reached its end: it starts over on a shown page, and so do the danmu. */
    private fun onComicComplete() {
        // A comic that ends on a hidden or paused page stays at its end. setUserVisibleHint
        // restarts it when the page shows.
        if (userVisibleHint && isResumed) {
            restartComic()
        }
    }

    private fun restartComic() {
        comicView?.restartMaterial()
        onPlayFinished()
    }

    /** The content is on the page: the danmu get its length, and a current page starts them. */
    private fun onContentShown() {
        // The content is shown, so earlier load errors no longer count, and showing the page does
        // not reload.
        contentShown = true
        hasLoadError = false
        contentRemoved = false
        stateView?.setState(0)
        stateView?.isEnabled = false
        feedDrawBottom?.visibility = View.VISIBLE
        val danmaku = danmakuView ?: return
        // Danmu loop for long images, movies and comics. For a video, loop is left as it was.
        if (viewModel.isLongImageFeed()) {
            danmaku.loop = true
        } else {
            movieView?.let { danmaku.loop = true }
            comicView?.let { danmaku.loop = true }
        }
        // A hidden page does not prepare danmu now; onPlayFinished does it when the page shows.
        if (userVisibleHint) {
            danmaku.prepare()
        }
    }

    internal fun showComic(comic: ComicJSONData) {
        showComic(comic, null)
    }

    private fun showComic(comic: ComicJSONData, material: JsonObject?) {
        // Whatever the page showed before is removed, and the video player is stopped with it.
        content.removeAllViews()
        setVideoView(null)
        val view = ComicView(requireContext())
        // Bad comic data is only logged. The view is still added, so the page shows an empty comic
        // rather than an error.
        try {
            // The comic is scaled to the screen width before long images are resolved against the
            // same width.
            comic.scaleEntity(resources.displayMetrics.widthPixels)
            comic.resolveLongImage(resources.displayMetrics.widthPixels)
            view.setData(comic)
            if (material != null) {
                // The material plays at once only on a current, resumed page.
                view.setMaterial(material, userVisibleHint && isResumed)
            }
        } catch (e: Exception) {
            Log.e("ReadFragment", "showComic", e)
        }
        // The cover drawable is handed over as the first image.
        view.firstImageDrawable = viewModel.coverDrawable
        content.addView(view)
        setComicView(view)
        onContentShown()
    }

    internal fun showImageList(list: List<Any>) {
        // Only ImageData elements are kept: a list of three items with one String in it shows two
        // images.
        showImageList(list.filterIsInstance<ImageData>(), null)
    }

    private fun showImageList(imageList: List<ImageData>, material: JsonObject?) {
        content.removeAllViews()
        setVideoView(null)
        val view = ComicView(requireContext())
        // Long images are resolved against the screen width, as showComic does.
        view.setBlocks(ComicJSONData.resolveLongImage(resources.displayMetrics.widthPixels, imageList.toComicBlockList()))
        if (material != null) {
            view.setMaterial(material, userVisibleHint && isResumed)
        }
        view.firstImageDrawable = viewModel.coverDrawable
        content.addView(view)
        setComicView(view)
        onContentShown()
    }

    internal fun forwardShowMovie(movie: MovieJson) {
        showMovie(movie)
    }

    // Makes a movie scene in place of the old content. It plays at once only on a current page,
    // otherwise replayContent starts it when the page shows.
    private fun showMovie(movie: MovieJson) {
        content.removeAllViews()
        setVideoView(null)
        val view = MovieSceneView(requireContext())
        MovieSceneView.load(view, movie)
        view.progressListener = MovieSceneView.ProgressListener { progress ->
            progressBar?.progress = (progressBar.max * progress).toInt()
            // The view model gets the percentage (0.37 gives 37) with the scene's current time.
            viewModel.updateProgress((progress * 100).toInt(), view.currentTime)
            BiUtil.updateQuitMaxPos(this, progress)
        }
        setMovieView(view)
        // On each loop of the scene the danmu start over with it.
        view.onLoopListener = { onPlayFinished() }
        view.onCompleteListener = {
            if (userVisibleHint && isResumed) {
                // The scene rewinds and then replays through replayContent. On a hidden or paused
                // page it stops at its end.
                view.rewind()
                replayContent()
            }
        }
        attachMovieView()
        // On a page not current or not resumed, the scene waits for replayContent.
        if (isResumed && userVisibleHint) {
            view.startScene()
        }
        onContentShown()
    }

    internal fun forwardShowVideo(url: String) {
        showVideo(url)
    }

    private fun showVideo(url: String) {
        Logger.debug("ReadFragment", "showVideo:url=$url")
        content.removeAllViews()
        // Each new video may show its own error again until it reports progress.
        errorReported = false
        val video = VideoView2(requireContext())
        setVideoView(video)
        progressTracker?.stop()
        // The ticker's callback drives the progress bar, the read progress and the quit position
        // of this video.
        progressTracker = ProgressTicker(MediaPlayerProgress(video as MediaController.MediaPlayerControl)) { p ->
            val position = progressTracker?.getPosition() ?: 0L
            // Any position past 1 counts as played: the cover clears, and later player errors show
            // no error state.
            if (position > 1) {
                // 收到了进度回调，说明已经播放了
                viewModel.clearCoverIfEmpty()
                errorReported = true
            }
            // The fraction becomes a percentage, for example 0.5 gives 50.
            val value = (p * 100).toInt()
            progressBar?.progress = value
            viewModel.updateProgress(value, position)
            BiUtil.updateQuitMaxPos(this, p)
            // A tick on a page that is hidden or paused pauses the player and stops the ticker.
            if (!userVisibleHint || !isResumed) {
                pauseVideoView()
                progressTracker?.stop()
            }
        }
        progressTracker?.allowRewind = true
        video.setOnCompletionListener(IMediaPlayer.OnCompletionListener {
            // The end always reports 100 and a full quit position, even when nothing replays.
            viewModel.updateProgress(100, progressTracker?.getPosition() ?: 0L)
            BiUtil.updateQuitMaxPos(this, 1f)
            // A completion of a replaced player, or of a hidden page, starts nothing.
            if (userVisibleHint && isResumed && videoView == video) {
                // The cover url is cleared before the replay.
                viewModel.coverUrlLive.postValue("")
                replayContent()
            }
        })
        video.setOnPreparedListener {
            // The player starts only if it is still this page's video and the page is current and
            // resumed. onContentShown runs either way.
            if (isResumed && userVisibleHint && videoView == video) {
                video.start()
                progressTracker?.start()
                // The screen stays on while the video plays.
                video.keepScreenOn = true
            }
            onContentShown()
        }
        video.setOnErrorListener { _, what, _ ->
            Log.e("ReadFragment", "showVideo:$url, $what")
            // Every failure is posted with its code and url, whether or not the page shows it.
            CrashReport.postCatchedException(RuntimeException("视频播放失败：code=$what, url=$url"))
            // After progress has been seen, an error is only reported and the content stays.
            if (!errorReported) {
                stateView?.isEnabled = true
                stateView?.showError("视频播放失败($what)")
            }
            true
        }
        video.setOnInfoListener(IMediaPlayer.OnInfoListener { _, what, _ ->
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                viewModel.clearCoverIfEmpty()
            }
            false
        })
        // The url is set before the view is attached, and the playback start waits for the
        // prepared listener.
        video.setVideoURI(Uri.parse(url))
        attachVideoView()
        if (userVisibleHint) {
            // Only a current page asks for audio focus here. Otherwise resumeAll does when the
            // page resumes.
            ensurePlaybackHelper()
        }
    }

    /** A release work shows by its type: pictures, video, comic or movie. */
    internal fun dispatchContent(data: ReleaseContentData) {
        // Types 11 (pictures), 12 and 51 (video), 13 (comic) and 14 (movie) show content. A known
        // type without its data falls through to the error, for example type 12 with an empty
        // video url. An unknown type returns without any state.
        when (data.type) {
            11 -> {
                val imgList = data.imgListObj
                if (imgList != null) {
                    // The material is deep copied, so the view gets its own copy, separate from
                    // the loaded data.
                    showImageList(imgList, data.material?.deepCopy())
                    return
                }
            }
            12, 51 -> {
                val videoUrl = data.videoListObj?.videoUrl
                if (!videoUrl.isNullOrEmpty()) {
                    showVideo(ResourceLoader.toOriginalUrl(videoUrl))
                    return
                }
            }
            13 -> {
                val comicData = data.comicData
                if (comicData != null) {
                    showComic(comicData, data.material?.deepCopy())
                    return
                }
            }
            14 -> {
                val movieJson = data.movieJson
                if (movieJson != null) {
                    // The movie carries its own copy of the material into showMovie.
                    movieJson.materialJson = data.material?.deepCopy()
                    showMovie(movieJson)
                    return
                }
            }
            else -> return
        }
        stateView?.isEnabled = true
        // The error here has no reload button, because loading again would give the same data.
        stateView?.showError(showReloadBtn = false)
    }

    /** The work did not load; 86666 is a removed work, shown without a retry. */
    internal fun onLoadError(error: Pair<String, Int>) {
        stateView?.isEnabled = true
        // Code 86666 gives the removed tip; any other code shows its message with a retry.
        val removed = error.second == 86666
        if (removed) {
            showContentRemoveTip()
        } else {
            stateView?.showError(error.first, true)
        }
        // These flags make the next setUserVisibleHint(true) retry the load, or show the removed
        // tip again.
        hasLoadError = true
        contentShown = false
        contentRemoved = removed
        feedDrawBottom?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        // The danmu and all content views are released, so nothing plays behind the error.
        danmakuView?.release()
        content?.removeAllViews()
        setVideoView(null)
        setComicView(null)
        setMovieView(null)
    }

    private fun showContentRemoveTip() {
        stateView?.run {
            isEnabled = true
            // The removed tip has no reload button.
            showError("资源失效了", false)
            styleErrorMessage()
        }
    }

    /** The cover over the content; an empty url fades it out. */
    internal fun showPreview(url: String?) {
        // Without the preview view or an activity, the call does nothing.
        val view = previewImageView ?: return
        if (activity == null) return
        // A null or blank url fades the cover out if it is showing. HideImageRunnable hides it
        // when the fade ends.
        if (url.isNullOrBlank()) {
            if (view.visibility == View.VISIBLE) {
                view.animate().alpha(0.0f).withEndAction(HideImageRunnable(this, view)).start()
            }
            return
        }
        view.visibility = View.VISIBLE
        // Stops a fade still running; the alpha is then set back to 1 for the new image.
        view.animate().cancel()
        Glide.with(this).load(url).into(view)
        view.alpha = 1.0f
    }

    internal fun showAvatar(profile: UserProfile) {
        if (activity == null) return
        // The image is loaded at the button's layout width, and the same width and height feed the
        // corner transform.
        val width = btnAvatar.layoutParams.width
        Glide.with(this)
            .load(ResourceLoader.toOriginalUrl(profile.avatar))
            .override(width)
            .transform(CustomRoundedCorners(-1, 2.0f, width = width, height = width))
            .placeholder(R.drawable.img_avatar)
            .error(R.drawable.img_avatar)
            .into(btnAvatar)
    }

    internal fun setDanmuVisible(visible: Boolean) {
        // The layer is removed from layout when off, and the switch's selection follows the state.
        danmakuView?.visibility = if (visible) View.VISIBLE else View.GONE
        btnDanMu?.isSelected = visible
    }

    /** The speed dialog was cancelled: the danmu go back to the saved speed. */
    internal fun onSpeedRefresh() {
        // With no saved level, the layer keeps its current speed.
        viewModel.pageCountLive.value?.let { danmakuView?.speedLevel = it }
    }

    internal fun setShareIcon(channel: String?) {
        // Any other channel, null included, gets the default share icon.
        when (channel) {
            "moment" -> btnShare?.setImageResource(R.drawable.ic_draw_share_moment)
            "qzone" -> btnShare?.setImageResource(R.drawable.ic_draw_share_qzone)
            "weibo" -> btnShare?.setImageResource(R.drawable.ic_draw_share_weibo)
            "download" -> btnShare?.setImageResource(R.drawable.ic_read_download)
            else -> btnShare?.setImageResource(R.drawable.ic_draw_share)
        }
    }

    /** The background music's cover image; the cover shows while there is one. */
    internal fun setBgmCoverTag(url: String) {
        val cover = bgmCover ?: return
        // The tag keeps the url on the view; a blank url hides the cover, and no image is loaded
        // for it.
        cover.tag = url
        cover.visibility = if (url.isNotBlank()) View.VISIBLE else View.GONE
        if (url.isNotBlank() && activity != null) {
            Glide.with(this).load(ResourceLoader.toOriginalUrl(url)).into(cover)
        }
    }

    internal fun setBgmSelected(selected: Boolean) {
        bgmCover?.isSelected = selected
    }

    internal fun forwardSetLemonNum(total: Int) {
        setLemonNum(total)
    }

    private fun setLemonNum(total: Int) {
        val text = lemonNumText ?: return
        // With the button hidden, the count is GONE instead.
        if (total == 0) {
            // A count of 0 hides the number, keeping its space while the button shows.
            text.visibility = if (btnLemon.isVisible) View.INVISIBLE else View.GONE
            return
        }
        // A nonzero count shows only while the lemon button shows.
        text.isVisible = btnLemon.isVisible
        text.text = total.formatCount()
    }

    private fun giveLemon() {
        // The report params are set before the request, so the request carries the current page's
        // params.
        giveLemonViewModel.pramsMap = ReadViewModel.getReportParams()
        giveLemonViewModel.giveLemon()
    }

    private fun follow(view: View) {
        // The click is tracked before the author and login checks, so clicks that do nothing still
        // count.
        BiRules.trackEvent("click,draw,follow,201")
        val userId = viewModel.feedData?.userInfo?.userId ?: return
        if (!viewModel.userRepo.isLoggedIn()) {
            AppRouter.openLogin()
            return
        }
        // State 2 disables the button until the answer.
        viewModel.followLive.value = 2
        // The follow request joins the view model's disposables, so it ends with the view model,
        // not the view. The two consumers set the state from the answer.
        viewModel.disposables.add(viewModel.relationshipRepo.follow(userId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FollowSuccessConsumer(viewModel), FollowResetConsumer(viewModel)))
        BiUtil.trackClick("click_018", view, this,
            value = arrayOf<Any?>(feedData?.authorId, feedData?.id, feedData?.type, feedData?.recPackageId))
    }

    /** The work this one was made from: fetched by its type and opened in the reader. */
    private fun openSource() {
        // The source id and type come from the view model. No id means there is no source work to
        // open.
        val id = viewModel.pendingId
        if (id.isNullOrEmpty()) return
        val type = viewModel.readProgress
        val repo = viewModel.feedRepo
        // Type 2 is fetched as a game single, 4 as a comic, and 7 to 10 by their type. Any other
        // type is fetched as release content; each result is mapped to a FeedData.
        val source = when (type) {
            2 -> repo.fetchGameSingle(id).map(MovieInfoToFeed())
            4 -> repo.fetchComic(id).map(ComicInfoToFeed())
            7, 8, 9, 10 -> repo.fetchByType(id, type).map(PostToFeed(viewModel))
            else -> repo.fetchReleaseContent(id, type).map(ReleaseContentToFeed())
        }
        sourceDisposable?.dispose()
        sourceDisposable = source.observeOn(AndroidSchedulers.mainThread())
            .subscribe(FeedDataConsumer(viewModel), ContentErrorHandler())
    }

    /** Opens [feed] in the reader the read style picks. */
    internal fun launchFeed(feed: FeedData?) {
        // With no activity or no work, nothing opens.
        val activity = activity ?: return
        feed ?: return
        // The read style decides between the v3 reader and the older one.
        if (FeedRepository.isNewReadStyle()) {
            AppRouter.startV3Read(activity, feed)
        } else {
            AppRouter.startRead(activity, feed)
        }
    }

    internal fun showCommentDialog(mode: Int) {
        // The sheet and its two observers are made once per view; later calls set its reply hint
        // and mode.
        if (commentDialog == null) {
            val dialog = CommentSendDialog(requireContext())
            dialog.onSendComment = CommentSendAction(this, "comment_input_dialog")
            dialog.onEmojiSelected = EmojiIconSelectedAction(this, "comment_input_dialog")
            dialog.onRecommendWordSelected = CommentWordSelectedAction(this, "comment_input_dialog")
            dialog.onEmojiButtonClick = EmojiEntranceClickAction(this)
            dialog.onCommentEditClick = ClickTrackingAction(this)
            dialog.reloadClickListener = CommentInputClickListener(this)
            dialog.recommendScrollHelper.onLoadMore = CommentRefreshAction(this)
            // Cancelling the sheet sets the requested mode back to 0.
            dialog.setOnCancelListener { viewModel.sendProgressLive.value = 0 }
            // Both lists are observed on the view lifecycle, so they stop with the view that made
            // this sheet.
            commentViewModel.emojiPackages.observe(viewLifecycleOwner, ListReplaceObserver(dialog))
            commentViewModel.commentWords.observe(viewLifecycleOwner, ListSubmitObserver(dialog))
            commentDialog = dialog
        }
        val dialog = commentDialog ?: return
        // The bar is hidden while the sheet is open; the dismiss listener brings it back.
        feedDrawBottom.visibility = View.GONE
        // The dismiss listener is set on every show, so the bar comes back however the sheet
        // closes.
        dialog.setOnDismissListener(FeedDrawBottomDismissListener(this))
        val reply = commentViewModel.replyDanmu?.content
        // Without a reply the hint is null. A reply's text is converted with its emoji.
        dialog.setReplyHint(if (reply != null) EmojiHelper.toSpannable(reply) else null)
        dialog.mode = mode
        dialog.show()
    }

    internal fun dismissCommentDialog() {
        commentDialog?.dismiss()
    }

    /** Comment send state: 1 sending, 2 failed, 3 sent (the sheet closes). */
    internal fun onCommentSent(state: Int) {
        // Any value other than 1, 2 or 3 changes nothing.
        when (state) {
            1 -> commentDialog?.setSendEnabled(true)
            2 -> {
                commentDialog?.setSendEnabled(false)
                ToastUtils.show("发送失败，请稍候重试")
            }
            3 -> {
                commentDialog?.clearInput()
                commentDialog?.setSendEnabled(false)
                // A sent comment sets the requested mode back to 0, and the task reward is
                // refreshed.
                viewModel.sendProgressLive.value = 0
                readRecViewModel.readController.refreshTaskReward()
            }
        }
    }

    internal fun showShareDialog(show: Boolean) {
        // Hiding needs no sheet: without one the call does nothing.
        if (!show) {
            shareDialog?.dismiss()
            return
        }
        // The sheet and its observers are made once per view; whose work it is and whether it
        // may be downloaded are set on every show.
        if (shareDialog == null) {
            val dialog = ShareDialog(requireContext())
            dialog.onItemClick = ShareClickAction(this)
            dialog.onReportClick = ViewClickHandler(this)
            dialog.onDanmuSettingClick = ShowMoreDialogHandler(this)
            dialog.onDeleteClick = DeleteClickHandler(this)
            dialog.onClaimClick = ReportClickHandler(this)
            dialog.onDownloadClick = DownloadClickAction(this)
            dialog.onCreationClick = CreateShareHandler(this)
            shareDialog = dialog
            // Registered inside the null check, so each view adds these two observers once.
            viewModel.allowCopyLive.observe(viewLifecycleOwner, ShareCreationVisibilityObserver(this))
            viewModel.collectLive.observe(viewLifecycleOwner, ShareClaimVisibilityObserver(this))
        }
        val dialog = shareDialog ?: return
        // The delete item shows only to the author, and download only when it is allowed. Both are
        // checked again on every show.
        dialog.setDeleteVisible(viewModel.isAuthor())
        dialog.setDownloadVisible(viewModel.isDownloadAllowed)
        dialog.show()
        // Without a work the sheet still shows but is not tracked. A null package id is sent as
        // "null".
        val feed = viewModel.feedData ?: return
        BiUtil.trackShowOrPopDisplay(
            "popdisp_004", this, "read_share",
            value = *arrayOf<Any?>(feed.id, feed.type.toString(), feed.recPackageId ?: "null")
        )
    }

    internal fun onReportClicked(view: View) {
        val feed = viewModel.feedData ?: return
        // Both tracking calls run before the login check, so logged-out clicks are counted too.
        BiTracker.trackPageClick("201", "draw", "report", ReadViewModel.getReportParams(),
            feed.id, feed.type.toString(), feed.recPackageId.toString())
        BiUtil.trackPopClick("popclick_011", view, "read_share", value = arrayOf<Any?>(feed.id, feed.type, feed.recPackageId))
        if (!viewModel.userRepo.isLoggedIn()) {
            AppRouter.openLogin()
            return
        }
        // After the report screen opens, the download guide is hidden.
        AppRouter.openReport(requireActivity(), feed.id, feed.type)
        viewModel.hideDownloadGuide()
    }

    internal fun onVoteClick(view: View) {
        if (viewModel.userRepo.isLoggedIn()) {
            // A logged-in user votes with their own user id; anyone else goes to login.
            viewModel.voteController.vote(viewModel.currentUser.getUserProfile().userId)
        } else {
            AppRouter.openLogin(view.context)
        }
        // The click is tracked in both cases, provided a work is loaded.
        val feed = viewModel.feedData ?: return
        BiUtil.trackClick("click_032", view, this, value = arrayOf<Any?>(feed.id, feed.type, feed.recPackageId))
    }

    /** The activity the work takes part in removed it: an alert says so. */
    internal fun showRemovedAlert(message: String) {
        FlashAlertDialog.showMessage(requireContext(), message, getString(R.string.btn_got_it),
            callback = RemovedAlertLogAction(this))
        // The alert message is cleared as soon as the alert is shown.
        viewModel.voteController.clearAlert()
        BiUtil.trackShowOrPopDisplay(
            "popdisplay_013", this, "activity_work_removed_alert",
            value = *arrayOf<Any?>(feedData?.id, feedData?.type)
        )
    }

    // Holds only doNothing; the fragment keeps no shared state here.
    companion object {
        /** For a signal the page takes no action on. */
        fun doNothing() {
        }
    }
}
