/*
 * Shows one feed item inside `content` as a video, an image list, a comic or a movie scene, with a
 * danmaku layer, a bottom bar of like, lemon, share, comment and follow controls, and a recommend
 * sheet. onAttach binds the "data" argument to five view models, and onViewCreated wires LiveData
 * observers so that ReadViewModel decides which content view is built. Each show method clears
 * `content`, builds its view and stores it through setVideoView, setComicView or setAnimView,
 * which release the previous instance, then calls refreshPlayerUi. The `paused` flag and the three
 * player fields are shared by the pause, resume, replay and teardown paths.
 */
package com.evneren.flash.ui.read.old

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.almenex.common.utils.L
import com.fenvezo.player.audio.AudioFocusHelper
import com.fenvezo.player.data.MovieJson
import com.fenvezo.player.data.comic.ComicJSONData
import com.fenvezo.player.comic.adapter.ComicView
import com.fenvezo.player.comic.adapter.MovieSceneView
import com.fenvezo.player.util.ResourceLoader
import com.google.android.material.math.MathUtils
import com.google.gson.JsonObject
import com.evneren.flash.R
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.dialog.LoadingDialog
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.model.feed.ImageData
import com.evneren.flash.model.feed.toComicBlockList
import com.evneren.flash.ui.base.ViewModelSupportFragment
import com.evneren.flash.ui.read.CommentSendDialog
import com.evneren.flash.ui.read.CommentViewModel
import com.evneren.flash.ui.read.DanmuSettingDialog
import com.evneren.flash.ui.read.FeedLemonViewModel
import com.evneren.flash.ui.read.FeedViewModel
import com.evneren.flash.ui.share.ShareDialogFragment
import com.evneren.flash.ui.share.ShareViewModel
import com.evneren.flash.utils.PlayerTimeSource
import com.evneren.flash.utils.ProgressTicker
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.formatCount
import com.evneren.flash.widget.BottomSheetLayout
import com.evneren.flash.widget.emoji.EmojiHelper
import com.evneren.flash.widget.emoji.EmojiItem
import com.evneren.lib.core.common.LogUtils
import com.opensource.svgaplayer.SVGACallback
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLOnInfoListener
import com.pili.pldroid.player.widget.PLVideoTextureView
import kotlinx.android.synthetic.main.fragment_read_old.*

class OldReadFragment : ViewModelSupportFragment() {
    // Scoped to the activity, so this instance is shared with anything else in the same activity
    // that asks for ReadViewModel with the same factory.
    internal lateinit var viewModel: ReadViewModel
    // Stays null until initRecommendLayout inflates its ViewStub, so every use of it is null-safe.
    internal var recommendLayout: BottomSheetLayout? = null
    private lateinit var commentViewModel: CommentViewModel
    private lateinit var giveLemonViewModel: FeedLemonViewModel
    private lateinit var recommendViewModel: FeedViewModel
    internal lateinit var shareViewModel: ShareViewModel
    // Only setVideoView, setComicView and setAnimView replace the three player fields below, and
    // each of them releases the view it drops; hideContent sets all three to null.
    internal var videoView: PLVideoTextureView? = null
    internal var comicView: ComicView? = null
    internal var animView: MovieSceneView? = null
    private var videoPaused = false
    internal var loadingDialog : LoadingDialog? = null
    internal lateinit var commentSendDialog: CommentSendDialog
    internal var feedData: FeedData? = null

    // Time of the last accepted lemon animation, compared in handleLemonPress to drop presses that
    // come less than 50 ms apart.
    private var lastLemonTime = 0L

    // Created for each video in showVideoView and reset on jumpLive and in onDestroyView.
    internal var autoPlayController: ProgressTicker? = null

    // True only after setPaused(true), the replay-lock path, so onPause and onResume leave
    // playback alone until resumePlayback clears it.
    private var paused: Boolean = false

    // Created lazily by initMediaPlayer, which requests audio focus; setPaused abandons that
    // focus.
    private var mediaPlayer: AudioFocusHelper? = null

    // The comment and lemon view models are scoped to this fragment, the other three to the
    // activity, so they must all exist before setArguments can forward later feeds to them.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)[ReadViewModel::class.java]
        commentViewModel = ViewModelProviders.of(this, viewModelProviderFactory)[CommentViewModel::class.java]
        giveLemonViewModel = ViewModelProviders.of(this, viewModelProviderFactory)[FeedLemonViewModel::class.java]
        recommendViewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)[FeedViewModel::class.java]
        shareViewModel = ViewModelProviders.of(requireActivity(), viewModelProviderFactory)[ShareViewModel::class.java]
        val data = arguments?.getParcelable<FeedData>("data")
        if (data != null) {
            feedData = data
            viewModel.setFeed(feedData)
            // Reads the feed back from ReadViewModel so that the comment, lemon and recommend view
            // models bind the object it keeps as current, not the raw parcel.
            feedData = viewModel.currentFeed
            commentViewModel.setFeed(feedData)
            giveLemonViewModel.bindFeed(feedData!!)
            recommendViewModel.setChannel(feedData!!.type, feedData!!.id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // The synthetic accessors used below (`content`, `stateView`, `danmakuView` and so on) resolve
    // against this inflated view.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_read_old, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both dialogs are rebuilt for each view; onDestroyView dismisses them, and it relies on
        // the lateinit commentSendDialog having been set here.
        loadingDialog = LoadingDialog(context!!)
        commentSendDialog = CommentSendDialog(context!!)
        commentSendDialog.onInputModeChange = {

        }
        // The click is tracked for every emoji, but only kinds other than NORMAL are posted
        // straight away as a comment at the current play time.
        commentSendDialog.onEmojiClick = { icon ->
            BiTracker.trackPageClick("201", "draw", "emoji", AbTestRepository.getRecAbTestParams()
                    , icon.packageId.toString(), icon.id.toString(), feedData?.id ?: ""
                    , feedData?.type.toString(), feedData?.recPackageId.toString())
            if (icon.kind != EmojiItem.EmojiIconKind.NORMAL) {
                commentViewModel.postComment(icon.emojiText, viewModel.currentPlayTime, BiTracker.buildActParams("", "2002"))
            }
        }
        commentSendDialog.onCueWordClick = { word ->
            BiTracker.trackPageClick("201", "draw", "barrage_cue_word", AbTestRepository.getRecAbTestParams()
            , word.id, feedData?.id ?: "", feedData?.type?.toString() ?: ""
            , feedData?.recPackageId.toString())
        }
        // Posts the typed text at the current play time; the dialog's second callback argument is
        // ignored.
        commentSendDialog.onSend = { s, _ ->
            commentViewModel.postComment(s, viewModel.currentPlayTime, BiTracker.buildActParams("", "2002"))
        }
        commentSendDialog.inputPanel.onOpen = {
            commentViewModel
        }
        commentSendDialog.refreshWordsClickListener = View.OnClickListener {
            commentViewModel.refreshWords()
        }
        commentViewModel.commentWords.observe(viewLifecycleOwner, Observer {
            commentSendDialog.setRecommendWords(it)
        })
        // The loading state stays until stateLive turns true, a content view calls hide, or the
        // video reports its first rendered frame; reload shows loading again and retries loadFeed.
        stateView.showLoading()
        stateView.setOnReloadClickListener {
            stateView.showLoading()
            viewModel.loadFeed()
        }

        // From here on ReadViewModel drives the screen; each content observer replaces whatever
        // `content` shows.
        viewModel.feedLive.observe(viewLifecycleOwner, Observer { feedData = it })
        viewModel.videoUrlLive.observe(viewLifecycleOwner, Observer { showVideoView(it) })
        viewModel.imageListLive.observe(viewLifecycleOwner, Observer { showImageList(it, null) })
        viewModel.comicDataLive.observe(viewLifecycleOwner, Observer { showComicView(it, null) })
        viewModel.movieLive.observe(viewLifecycleOwner, Observer { showMovieView(it) })
        viewModel.clearContentLive.observe(viewLifecycleOwner, Observer { hideContent() })
        // A null value counts as false here and in the other `it == true` checks below, so it
        // dismisses the dialog.
        viewModel.loadingLive.observe(viewLifecycleOwner, Observer {
            if (it == true) loadingDialog?.show() else loadingDialog?.dismiss()
        })
        viewModel.commentInputLive.observe(viewLifecycleOwner, Observer { showCommentDialog() })
        viewModel.likedLive.observe(viewLifecycleOwner, Observer { btnLike.isSelected = it == true })
        viewModel.likeIconVisibleLive.observe(viewLifecycleOwner, Observer { likeIcon.isVisible = it == true })
        viewModel.lemonedLive.observe(viewLifecycleOwner, Observer { if (it == true) activateLemon() })
        viewModel.followedLive.observe(viewLifecycleOwner, Observer { followButton.isGone = it == true })
        viewModel.sourceTextLive.observe(viewLifecycleOwner, Observer { sourceTextView.text = it })
        viewModel.sourceVisibleLive.observe(viewLifecycleOwner, Observer { sourceTextView.isVisible = it == true })
        commentViewModel.danmuChangedLive.observe(viewLifecycleOwner, Observer { releaseDanmu() })
        viewModel.progressVisibleLive.observe(viewLifecycleOwner, Observer { progressBar.isVisible = it == true })
        viewModel.videoCompleteLive.observe(viewLifecycleOwner, Observer { onVideoComplete() })
        viewModel.movieCompleteLive.observe(viewLifecycleOwner, Observer { onMovieComplete() })
        // A jump resets the video progress ticker so it does not keep reporting for the old item.
        viewModel.jumpLive.observe(viewLifecycleOwner, Observer { autoPlayController?.reset() })
        commentViewModel.commentSentLive.observe(viewLifecycleOwner, Observer { commentSendDialog.dismiss() })
        commentViewModel.replyHintLive.observe(viewLifecycleOwner, Observer { commentSendDialog.setReplyHint(it) })
        giveLemonViewModel.lemonCountLive.observe(viewLifecycleOwner, Observer { setLemonCount(it ?: 0) })
        shareViewModel.shareResultLive.observe(viewLifecycleOwner, Observer { loadingDialog?.dismiss() })
        // replayLive is posted by the replay button in showReplay; it restarts the danmaku from
        // here.
        viewModel.replayLive.observe(viewLifecycleOwner, Observer { danmakuView?.start() })
        viewModel.danmuSpeedLive.observe(viewLifecycleOwner, Observer { speedChangeListener(it) })
        viewModel.danmuVisibleLive.observe(viewLifecycleOwner, Observer { danmakuView.isVisible = it == true })
        // Only hides the state view; a false value does not show it again.
        viewModel.stateLive.observe(viewLifecycleOwner, Observer { if (it == true) stateView?.hide() })
        giveLemonViewModel.giveFailedLive.observe(viewLifecycleOwner, Observer { btnLemon.isActivated = false })
        // The follow button is disabled only while the state equals 2; every other value enables
        // it.
        viewModel.followStateLive.observe(viewLifecycleOwner, Observer { followButton.isEnabled = it != 2 })
        viewModel.danmuSettingLive.observe(viewLifecycleOwner, Observer { speedChangeAction() })
        viewModel.recommendVisibleLive.observe(viewLifecycleOwner, Observer { if (it == true) recommendLayout?.showContent() })

        content.setOnClickListener {
            viewModel.onUserClick()
        }
        // Once the button is selected, further clicks do nothing; the selection itself comes only
        // from likedLive.
        btnLike.setOnClickListener {
            if (it.isSelected) return@setOnClickListener
            viewModel.likeFeed()
        }
        // The static like icon is shown only after the SVGA animation finishes.
        likeSVGAView.setCallback(object : SVGACallback {
            override fun onFinished() {
                likeIcon?.isVisible = true
            }

            override fun onStep(percentage: Double) {
            }
        })
        btnAvatar.setOnClickListener {
            viewModel.openUserPage()
        }

        // Each early return ends the click with no feedback, including the case where the feed has
        // no usable share URL.
        btnShare.setOnClickListener {
            val activity = this@OldReadFragment.activity ?: return@setOnClickListener
            val fm = activity.supportFragmentManager ?: return@setOnClickListener
            val feed = viewModel.currentFeed ?: return@setOnClickListener
            if (feed.shareUrl.isNullOrBlank()) return@setOnClickListener // 不可得的分享链接
            val fragment = ShareDialogFragment().apply {
                arguments = Bundle().also {
                    it.putParcelable("data", feed)
                }
            }
            // commitAllowingStateLoss lets a click that arrives after state is saved go through
            // without throwing, at the cost of losing the dialog if state is restored.
            fm.beginTransaction()
                .add(fragment, "share")
                .commitAllowingStateLoss()

            BiTracker.trackPageClick("201", "draw", "share", AbTestRepository.getRecAbTestParams(),
                feed.id, feed.type.toString(), feed.recPackageId + "")
            // The feed-level share event is sent only for feed types that appear in BiTracker's
            // type map.
            if (BiTracker.getFeedTypeMap()[feed.type] != null) {
                BiTracker.trackFeedEvent("share", feed, 0, 0)
            }
        }
        btnCommentInput.setOnClickListener {
            // Clearing the reply target first makes the dialog open as a new comment rather than a
            // reply to the last tapped danmaku item.
            commentViewModel.replyDanmu = null
            viewModel.requestCommentInput()
        }
        // Triggered only after every observer above is registered.
        viewModel.loadComicFeed()

        // Items with an empty id are logged and ignored; any other item becomes the reply target
        // for the comment dialog.
        danmakuView.setOnItemClickListener {
            if (it.id.isEmpty()) {
                LogUtils.w("DanMu ItemClick:id is empty")
                return@setOnItemClickListener
            }
            viewModel.requestCommentInput()
            commentViewModel.replyDanmu = it
            commentViewModel.feed?.also { feed ->
                BiTracker.trackPageClickWithExtra("201", "draw", "barrage", feed.id, feed.type.toString())
            }
        }
        // If the animation was restarted by another press it is still animating, so the fade is
        // skipped; otherwise the view fades to 0 over 100 ms after a 100 ms delay and is then
        // hidden.
        lemonAnimateView.setCallback(object : SVGACallback {
            override fun onFinished() {
                val lemonView = lemonAnimateView
                if (lemonView != null && lemonView.isAnimating) return
                lemonAnimateView?.animate()?.alpha(0f)
                    ?.setDuration(100)
                    ?.withEndAction {
                        lemonAnimateView?.isGone = true
                    }
                    ?.setStartDelay(100L)
                    ?.start()
            }

            override fun onStep(percentage: Double) {
            }
        })
        // stop animation without hide it
        lemonAnimateView.clearsAfterStop = false
        // These locals are captured by the touch listener and hold state across the events of one
        // gesture.
        var x = 0f
        var y = 0f
        val config = ViewConfiguration.get(requireContext())
        val touchSlop = config.scaledTouchSlop
        var moved = false
        // A press scales the button to 0.8; moving farther than touchSlop restores the scale and
        // sets `moved`, so the rest of that gesture returns false and its UP is not a press. With
        // a slop of 24 px and DOWN at (100,100), a MOVE to (110,120) is about 22.4 px away and
        // keeps the press, while (100,130) is 30 px away and cancels it.
        btnLemon.setOnTouchListener { v, event ->
            if (event == null) return@setOnTouchListener false
            when (event.action) {
                // Returning true on DOWN is what makes the view receive the MOVE and UP events of
                // the same gesture.
                MotionEvent.ACTION_DOWN -> {
                    x = event.rawX
                    y = event.rawY
                    v.animate().scaleX(0.8f).scaleY(0.8f).setDuration(150).start()
                    moved = false
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    if (moved)
                        return@setOnTouchListener false
                    else if (MathUtils.dist(x, y, event.rawX, event.rawY) > touchSlop) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                        moved = true
                        return@setOnTouchListener false
                    }
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP -> {
                    if (moved) {
                        return@setOnTouchListener false
                    }
                    // handleLemonPress restores the 1.0 scale itself.
                    handleLemonPress(v)
                    true
                }
                else -> {
                    return@setOnTouchListener false
                }
            }
        }
        sourceTextView.setOnClickListener {
            viewModel.jumpTargetFeed()
        }
        followButton.setOnClickListener {
            viewModel.followAuthor()
        }
    }

    // Runs on each refreshPlayerUi call; the stub is inflated only on the first call, and after
    // that its lookup returns null, while the listener and settings below are applied again every
    // time.
    private fun initRecommendLayout() {
        val ref: ViewStub? = requireView().findViewById(R.id.recommendLayoutViewStub)
        if (ref != null) {
            requireView().findViewById<ViewStub>(R.id.recommendLayoutViewStub).isVisible = true
        }
        recommendLayout = view?.findViewById(R.id.contentRecommendLayout)
        val layout = recommendLayout ?: return
        layout.apply {
            setDismissOnHide(viewModel.isImmersiveType())
            // The two try blocks are separate, so a failure when updating the child fragment does
            // not stop the tracking, and the other way round.
            setOnContentVisibleChangeListener { visible, settled ->
                try {
                    val childFragment = childFragmentManager.findFragmentById(R.id.fragRecommendContent)
                    childFragment?.userVisibleHint = visible
                } catch (e: Exception) {
                    L.warnWithThrowable("OldReadFragment", "onContentVisibleChangeListener 1", e)
                }
                try {
                    if (visible) {
                        feedData?.also { feed ->
                            val openParam = if (!settled && !viewModel.isImmersiveType()) "auto" else "manual"

                            BiTracker.trackPageShowWithParams("201", "draw",
                                "relevant_recommend_pop", abTestParams, feed.id, feed.type.toString(), feed.recPackageId + "", openParam)
                        }
                    } else {
                        BiRules.trackEvent("click,draw,relevant_recommend_pop_shut,201", AbTestRepository.getRecAbTestParams())
                    }
                } catch (e: Exception) {
                    L.warnWithThrowable("OldReadFragment", "onContentVisibleChangeListener 2", e)
                }
            }
        }
        // In non-immersive mode the sheet is dimmed and disabled, and an upward fling on `content`
        // faster than its height in px per second, made while replay is enabled and the sheet is
        // locked, pauses with the lock and offers replay. With content 1800 px high, a velocityY
        // of -2000 triggers it and -1500 does not.
        if (!viewModel.isImmersiveType()) {
            layout.bgAlpha = 0.8f
            layout.isEnabled = false
            val detector = GestureDetectorCompat(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
                override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                    if (velocityY < -content.height && viewModel.replayEnabled && layout.locked) {
                        setPaused(true)
                        showReplay { resumePlayback() }
                        return true
                    }
                    return super.onFling(e1, e2, velocityX, velocityY)
                }
            })
            content.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
            return
        }
        // The capped content height is applied only in immersive mode and only for these three
        // channel ids.
        if (recommendViewModel.channelId == 7 || recommendViewModel.channelId == 11 || recommendViewModel.channelId == 9) {
            layout.maxContentHeight = resources.getDimensionPixelOffset(R.dimen.image_recommend_content_height)
        }
    }

    // Calling this again is a no-op because of the isActivated check; it also highlights the count
    // text.
    internal fun activateLemon() {
        if (btnLemon.isActivated) return
        btnLemon.isActivated = true
        lemonNumText.setTextColor(ResourcesCompat.getColor(resources, R.color.text_highlight, null))
    }

    // A count of zero makes the text invisible, which keeps its space, instead of gone.
    internal fun setLemonCount(count: Int) {
        if (count == 0) {
            lemonNumText.isInvisible = true
        } else {
            lemonNumText.isVisible = true
            lemonNumText.text = count.formatCount()
        }
    }

    // Callbacks and animations are stopped and every player is released, with its field cleared,
    // before super, so later listener or LiveData callbacks do not reach released views.
    override fun onDestroyView() {
        likeSVGAView?.setCallback(null)
        likeSVGAView?.stopAnimation()
        autoPlayController?.reset()
        danmakuView?.release()
        videoView?.stopPlayback()
        comicView?.release()
        setComicView(null)
        animView?.release()
        setAnimView(null)
        loadingDialog?.dismiss()
        commentSendDialog.dismiss()
        super.onDestroyView()
    }

    // The images are turned into comic blocks laid out for the screen width; a non-null `data`
    // restores a saved scroll state, though the observer in this fragment passes null.
    internal fun showImageList(urlList: List<ImageData>, data: JsonObject?) {
        stateView?.hide()
        val comicBlocks = urlList.toComicBlockList()
        content.removeAllViews()
        val readComicView = ReadComicView(context!!)
        // setComicView, called below, also gives the view its placeholders, its progress hook and
        // either the replay or the over-scroll behaviour.
        readComicView.setBlocks(
            ComicJSONData.resolveLongImage(resources.displayMetrics.widthPixels, comicBlocks))
        if (data != null) {
            ComicView.restoreState(readComicView, data)
        }
        readComicView.setFirstImageDrawable(viewModel.firstImageDrawable)
        content.addView(readComicView)
        readComicView.setOnClickListener {
            this@OldReadFragment.viewModel.onUserClick()
        }
        setComicView(readComicView)
        refreshPlayerUi()
        danmakuView.isLoop = true
    }

    // Errors while scaling, resolving or setting the data are only logged, so the view is still
    // added and installed even if it holds no data.
    internal fun showComicView(jsonData: ComicJSONData, data: JsonObject?) {
        stateView?.hide()
        content.removeAllViews()
        val readComicView = ReadComicView(context!!)
        readComicView.setOnClickListener {
            this.viewModel.onUserClick()
        }
        try {
            jsonData.scaleEntity(resources.displayMetrics.widthPixels)
            jsonData.resolveLongImage(resources.displayMetrics.widthPixels)
            readComicView.setData(jsonData)
            if (data != null) {
                ComicView.restoreState(readComicView, data)
            }
        } catch (e: Exception) {
            Log.e("ReadFragment", "showComicView", e)
        }
        readComicView.setFirstImageDrawable(viewModel.firstImageDrawable)
        content.addView(readComicView)
        setComicView(readComicView)
        refreshPlayerUi()
        danmakuView.isLoop = true
    }

    // In immersive mode the danmaku timing uses the view model's video duration; otherwise it uses
    // each player that exists, and because the comic check runs last, its auto-scroll duration
    // wins if several are set.
    internal fun refreshPlayerUi() {
        initRecommendLayout()

        if (viewModel.isImmersiveType()) {
            danmakuView.setRandomTime(viewModel.videoDuration)
        } else {
            val videoView = videoView
            val animView = animView
            val comicView = comicView
            if (videoView != null) {
                danmakuView.setRandomTime(videoView.duration)
            }
            if (animView != null) {
                danmakuView.setRandomTime(animView.duration)
            }
            if (comicView != null) {
                comicView.autoScrollHelper?.let {
                    danmakuView.setRandomTime(it.getDuration())
                }
            }
        }

        danmakuView.start()
        // Copies the current lemon count into the lemon view model's feed so that both views start
        // from the same number.
        val lemonCount = viewModel.currentFeed?.lemonCount ?: 0
        giveLemonViewModel.currentFeed?.lemonCount = lemonCount
        setLemonCount(lemonCount)
        // The bottom bar fades in from 0 to 1 over 200 ms each time content is shown; hideContent
        // and showCommentDialog hide it again.
        feedDrawBottom.alpha = 0F
        feedDrawBottom.isVisible = true
        feedDrawBottom.animate().alpha(1F).setDuration(200).start()
        progressBar.isVisible = !viewModel.isImmersiveType()
        recommendLayout?.setDismissOnHide(viewModel.isImmersiveType())
    }

    // When playback is already locked by replay nothing more is done; otherwise everything pauses
    // with `paused` left false, so onResume resumes it.
    override fun onPause() {
        super.onPause()
        if (!paused) {
            setPaused(false)
        }
    }

    // The argument becomes the `paused` flag: true keeps playback stopped across onResume until
    // resumePlayback runs from the replay button.
    private fun setPaused(isLockRecommend: Boolean) {
        paused = isLockRecommend
        danmakuView?.pause()
        comicView?.pause()
        mediaPlayer?.abandonFocus()
        videoView?.pause()
        animView?.pauseAll()
    }

    // Follow and live state are rechecked, and the show event tracked, on every resume, whether or
    // not playback restarts.
    override fun onResume() {
        super.onResume()
        if (!paused) {
            resumePlayback()
        }
        viewModel.checkFollowed()
        viewModel.checkLiveOnline()
        val feed = viewModel.currentFeed
        if (feed != null) {
            BiRules.trackEvent("show,draw,,201", AbTestRepository.getRecAbTestParams(), feed.id, feed.type.toString(), feed.recPackageId ?: "")
        }

    }

    // A movie view that has never started is prepared and played rather than resumed, which is how
    // a movie built while not resumed first plays; audio focus is requested only when a video view
    // exists.
    private fun resumePlayback() {
        paused = false
        viewModel.resetPending()
        danmakuView?.resume()
        if (!videoPaused) {
            videoView?.start()
        }
        animView?.apply {
            if (started) {
                resume()
            } else {
                prepare()
                play()
            }
        }
        comicView?.resume()
        if (videoView != null) {
            initMediaPlayer()
        }
    }

    // The helper is created once and reused, but focus is requested again on every call.
    private fun initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = AudioFocusHelper(context!!)
        }
        mediaPlayer?.requestFocus(null)
    }

    // This can run before onAttach, when the lateinit view models are not yet set, hence the
    // guards; unlike onAttach it forwards the parcel itself and not ReadViewModel's currentFeed.
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        val data = args?.getParcelable<FeedData>("data")
        if (data != null) {
            feedData = data
            if (this::viewModel.isInitialized) {
                viewModel.setFeed(data)
            }
            if (this::commentViewModel.isInitialized) {
                commentViewModel.setFeed(data)
            }
            if (this::giveLemonViewModel.isInitialized) {
                giveLemonViewModel.bindFeed(data)
            }
            if (this::recommendViewModel.isInitialized) {
                recommendViewModel.setChannel(data.type, data.id)
            }
        }
    }

    // Does nothing if the recommend layout has not been inflated. Each call installs a new click
    // listener, so only the latest onFinish runs; a click hides the button, hides and locks the
    // sheet, restarts playback and posts replayLive, whose observer restarts the danmaku.
    fun showReplay(onFinish: () -> Unit) {
        val layout = recommendLayout ?: return
        layout.showContent()
        layout.setMaterial(false)
        replayBtn?.isVisible = true
        replayBtn.setOnClickListener {
            replayBtn?.isGone = true
            layout.apply {
                animateHide(true, false)
                locked = true
            }
            onFinish()
            viewModel.replayEnabled = true
            viewModel.replayLive.postValue("")
            val feed = feedData ?: return@setOnClickListener
            val type = feed.type
            BiTracker.trackPageClick(
                "201", "draw",
                "replay",
                abTestParams,
                feed.id,
                type.toString(),
                feed.recPackageId + ""
            )
        }
    }

    // Reached only from the auto-scroll completion set up for cartoon-video comics in
    // setComicView.
    private fun onComicComplete() {
        showReplay { comicView?.resume() }
    }

    private fun onVideoComplete() {
        showReplay {
            // Seeks to the start before restarting, because the completed video would otherwise
            // start at its end.
            videoView?.seekTo(0)
            videoView?.start()
        }
    }

    private fun onMovieComplete() {
        showReplay {
            animView?.apply {
                prepare()
                play()
            }
        }
    }

    // The lemon is marked active even when tryGiveLemon refuses. Among accepted gives, one
    // arriving under 50 ms after the last accepted one is dropped: with presses at 1000, 1030 and
    // 1060 ms, the second is dropped and the third plays, since 1060 - 1000 = 60.
    private fun handleLemonPress(v: View) {
        v.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
        activateLemon()
        if (!giveLemonViewModel.tryGiveLemon()) return
        // Repeated clicks within 50ms will be ignored
        val current = System.currentTimeMillis()
        if (current - lastLemonTime < 50) return
        lastLemonTime = current
        // reset animation
        lemonAnimateView?.animate()?.cancel()
        lemonAnimateView.alpha = 1f
        lemonAnimateView.isVisible = true
        lemonAnimateView.startAnimation()
    }

    // The progress listener writes only while this view is still the current animView, so a
    // replaced view cannot move the bar; a progress of 0.37 becomes 37.
    internal fun showMovieView(animData: MovieJson) {
        stateView?.hide()
        content.removeAllViews()
        val movieSceneView = MovieSceneView(context!!)
        movieSceneView.setMovie(animData)
        movieSceneView.setProgressListener { progress ->
            if (movieSceneView === animView) {
                progressBar?.progress = (progress * 100).toInt()
            }
        }
        content.addView(movieSceneView)
        // When not resumed the movie is not played here; resumePlayback later prepares and plays
        // it because it has not started.
        if (isResumed) {
            movieSceneView.play()
        }
        setAnimView(movieSceneView)
        refreshPlayerUi()

        movieSceneView.setOnLoopListener {
        }
        movieSceneView.setOnCompleteListener {
            onMovieComplete()
        }
    }

    // setVideoView stops the previous player before the new one is stored, and the ticker turns a
    // progress fraction into 0 to 100 for the bar.
    internal fun showVideoView(videoUrl: String) {
        content.removeAllViews()
        val videoView = PLVideoTextureView(context!!)
        setVideoView(videoView)
        val timeSource = PlayerTimeSource(videoView)
        autoPlayController = ProgressTicker(timeSource) { progress ->
            progressBar?.progress = (progress * 100).toInt()
        }
        videoView.setOnCompletionListener { onVideoComplete() }
        // refreshPlayerUi runs once the video is prepared, and only if this player is still the
        // current one, so the danmaku can use its real duration.
        videoView.setOnPreparedListener {
            if (videoView === this.videoView) {
                refreshPlayerUi()
            }
        }
        // Errors are only logged, and false is returned to the player.
        videoView.setOnErrorListener { errorCode ->
            Log.e("OldReadFragment", "video error: $errorCode, $videoUrl")
            false
        }
        // The loading state is hidden only when the first video frame renders, not when the view
        // is added.
        videoView.setOnInfoListener { what, _ ->
            if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
                stateView?.hide()
            }
        }
        videoView.setKeepScreenOn(true)
        videoView.setDisplayAspectRatio(1)

        // The options are set before the URI, so they are in place when the player opens the
        // stream.
        val avOptions = AVOptions()
        avOptions.setInteger("mediacodec", 2)
        avOptions.setInteger("accurate-seek", 1)
        avOptions.setInteger("log-level", 4)
        videoView.setAVOptions(avOptions)

        val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        content.addView(videoView, layoutParams)

        // The URL is passed through ResourceLoader.resolveUrl before it is parsed.
        videoView.setVideoURI(Uri.parse(ResourceLoader.resolveUrl(videoUrl)))

        initMediaPlayer()
    }

    // Clearing the three fields through their setters stops or releases each player.
    internal fun hideContent() {
        feedDrawBottom.isGone = true
        progressBar.isGone = true
        danmakuView.release()
        danmakuView.controller.stop()
        content.removeAllViews()
        setVideoView(null)
        setComicView(null)
        setAnimView(null)
    }

    // The reply hint comes from the tapped danmaku item with emoji replaced, or null when there is
    // no reply target; each dismissal reloads the danmaku.
    internal fun showCommentDialog() {
        feedDrawBottom.isGone = true
        commentSendDialog.setReplyHint(commentViewModel.replyDanmu?.content?.let {
            EmojiHelper.replaceEmoji(it)
        })
        commentSendDialog.show()
        commentSendDialog.setOnDismissListener {
            releaseDanmu()
        }
    }

    // The pool and the shown items are cleared before reloading, so that items are not shown twice
    // after a new comment is posted.
    internal fun releaseDanmu() {
        danmakuView?.controller?.selfReleasePool?.clear()
        danmakuView?.clearItems()
        commentViewModel.loadDanmu()
    }

    // A repeat call with the same view returns early so that view is not stopped; any other value
    // stops the old player first.
    private fun setVideoView(v: PLVideoTextureView?) {
        if (videoView == v) return
        videoView?.stopPlayback()
        videoView = v
    }

    // For a new comic view this sets its placeholders and a progress hook that writes only while
    // the view is current.
    private fun setComicView(v: ComicView?) {
        if (comicView == v) return
        comicView?.release()
        comicView = v
        v?.apply {
            placeholderRes = R.drawable.list_item_placeholder
            errorRes = R.drawable.load_failed_placeholder
            setProgressListener { progress ->
                if (v === this@OldReadFragment.comicView) {
                    this@OldReadFragment.progressBar?.progress = (progress * 100).toInt()
                }
            }
            // A cartoon-video comic offers replay when its auto-scroll completes and is sized to
            // 16:9 of the screen width, 1080 px wide giving 1920 px high; refreshPlayerUi, which
            // runs right after in both show methods, then sets setDismissOnHide again from
            // isImmersiveType().
            if (isCartoonVideo()) {
                autoScrollHelper?.onComplete = {
                    onComicComplete()
                }
                recommendLayout?.setDismissOnHide(false)
                layoutParams.height = (resources.displayMetrics.widthPixels * 16F / 9F).toInt()
                (layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                return
            }
            // Other comics instead forward over-scroll to the recommend sheet.
            setOverScrollListener(overScrollListener)
            recommendLayout?.setDismissOnHide(true)
        }
    }

    private fun setAnimView(v: MovieSceneView?) {
        if (animView == v) return
        animView?.release()
        animView = v
    }

    // Only direction -1 is handled: progress scrolls the sheet, a full over-scroll shows its
    // content, and release calls setMaterial(false).
    private val overScrollListener = object : ComicView.OverScrollListener {
        override fun onOverScrollProgress(direction: Int, progress: Float) {
            if (direction == -1) {
                recommendLayout?.scrollByProgress(progress)
            }
        }

        override fun onOverScrolled(direction: Int) {
            if (direction == -1) {
                recommendLayout?.showContent()
            }
        }

        override fun onOverScrollReleased(direction: Int) {
            if (direction == -1) {
                recommendLayout?.setMaterial(false)
            }
        }

    }

    // Re-applies the last speed held in danmuSpeedLive; nothing is applied when no value has been
    // set yet.
    internal val speedChangeAction : () -> Unit = {
        val danmuView = danmakuView
        if (danmuView != null) {
            viewModel.danmuSpeedLive.value?.let { danmuView.setSpeedLevel(it) }
        }
    }
    // Applies each level emitted by danmuSpeedLive as it arrives.
    internal val speedChangeListener : (Int)-> Unit = {level ->
        danmakuView.setSpeedLevel(level)
    }

    private val danmuSettingDialog by lazy { DanmuSettingDialog(requireContext()) }

    // Built once, when the companion is first used, so AB test data that arrives later does not
    // change it; the recommend and replay tracking read it.
    companion object {
        val abTestParams: Map<String, String> = BiTracker.buildActParams(
            AbTestRepository.getRecAbTestData()?.readStyleAbTest?.actId ?: "", "2002")
    }
}
