/*
 * Runs the viewer screen of one live room. It reads a live ID from the launching intent and hands
 * it to the room and gift view models, binds the video view to the player, and subscribes a set of
 * observer objects to the view models' LiveData. Buttons, the vertical swipe callbacks and a
 * double-tap gesture push user actions back into the view models. The internal show, hide and
 * adjust methods are visible across the module, so other classes can drive the dialogs, the end
 * and not-started views, the label row and the video height. The lifecycle methods pause, resume
 * and release the player and the gift tip animator.
 */
package com.evneren.flash.ui.live.guest

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.almenex.common.utils.Logger
import com.google.android.flexbox.FlexboxLayout
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.dialog.ShareDialog
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.live.common.LiveMessageListFragment
import com.evneren.flash.ui.live.common.LiveShareHelper
import com.evneren.flash.ui.read.CommentSendDialog
import com.evneren.flash.ui.user.UserInfoDialog
import com.evneren.flash.ui.user.UserSpaceViewModel
import com.evneren.flash.utils.ViewUtil
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.widget.XFrameLayout
import com.evneren.lib.core.utils.ToastUtils
import com.opensource.svgaplayer.SVGACallback
import com.tencent.rtmp.ui.TXCloudVideoView
import kotlinx.android.synthetic.main.activity_live_guest.*
import kotlin.math.min
import kotlin.math.roundToInt

@BiPage(displayEvent = "disp_019", quitEvent = "quit_019")
class LiveGuestActivity : BaseActivity() {
    /**
     * Assigned at the start of onCreate, before the live ID check, so it is set even when onCreate
     * finishes early; onDestroy relies on that.
     */
    internal lateinit var viewModel: LiveGuestViewModel
    internal lateinit var giftViewModel: LiveGiftViewModel
    internal lateinit var chargeViewModel: LiveChargeViewModel
    internal lateinit var userInfoViewModel: UserSpaceViewModel
    /**
     * Built on the first showNoWifiDialog call and shown again on later calls.
     */
    private var noWifiDialog: Dialog? = null
    /**
     * Built lazily by showCommentDialog and reused for the lifetime of the activity.
     */
    internal var readDialog: CommentSendDialog? = null
    /**
     * Replaced by a new fragment on every showGiftDialog call after the old one is dismissed.
     */
    internal var giftSendDialog: GiftSendDialogFragment? = null
    /**
     * Cached instance; showRechargeDialog falls back to the fragment manager by tag when this is
     * null.
     */
    private var rechargeDialog: ChargeDialogFragment? = null
    /**
     * Built once by showExitDialog; its LiveData observers are registered only on that first
     * build.
     */
    internal var commonDialog: ExitDialog? = null
    /**
     * Built once by showShareDialog, including the extra report button.
     */
    internal var shareDialog: ShareDialog? = null
    /**
     * Created on the first onResume and kept; cancelled in onPause and emptied in onDestroy.
     */
    private var tipHelper: GiftFlyAnimator? = null
    /**
     * Last anchor info dialog shown, dismissed before a new one opens or when the live ends.
     */
    private var anchorInfoDialog: UserInfoDialog? = null

    /**
     * All four view models come from the same factory. The gift model is given this activity's
     * charge model, so both use one instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(LiveGuestViewModel::class.java)
        giftViewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(LiveGiftViewModel::class.java)
        chargeViewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(LiveChargeViewModel::class.java)
        userInfoViewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(UserSpaceViewModel::class.java)
        giftViewModel.chargeViewModel = chargeViewModel

        val liveId = parseLiveId(intent)
        Logger.info("LiveGuestActivity", "onCreate:liveId=$liveId")
        // A null or blank ID shows a toast and finishes before any layout, player or observer is
        // set up.
        if (liveId.isNullOrBlank()) {
            ToastUtils.show("无效的直播ID")
            finish()
            return
        }
        giftViewModel.setRoomId(liveId)
        viewModel.openLive(liveId)
        // Setting the content view triggers onContentChanged, so the click and swipe listeners are
        // wired before any observer below is registered.
        setContentView(R.layout.activity_live_guest)
        val metrics = resources.displayMetrics
        Logger.debug("LiveGuestActivity", "screenHeight=${metrics.heightPixels}")

        // Must come after setContentView, because the video view only exists once the layout is
        // inflated.
        viewModel.setPlayerView(findViewById<TXCloudVideoView>(R.id.cloudVideoView))

        viewModel.errorMessage.observe(this, StateMessageObserver(this))

        viewModel.isLiveStopped.observe(this, PlayerStateObserver(this))

        viewModel.isPlayerLoading.observe(this, ProgressDialogObserver(this))

        viewModel.liveInfoLiveData.observe(this, LiveInfoObserver(this))
        viewModel.isRefreshing.observe(this, NoOpObserver)
        viewModel.trafficModeTip.observe(this, ReadSheetShowObserver(this))

        viewModel.onlineCount2.observe(this, ReadSheetStateObserver(this))
        viewModel.videoSize.observe(this, ScreenSizeObserver(this))
        viewModel.anchorAvatar.observe(this, AvatarObserver(this))
        viewModel.anchorNickname.observe(this, AnchorNameObserver(this))
        viewModel.labels.observe(this, GuestListObserver(this))
        viewModel.loading.observe(this, LoadingStateObserver(this))
        viewModel.isRechargeAllowed.observe(this, FirstChargeVisibilityObserver(this))
        viewModel.isLongWatchTip.observe(this, FirstRechargeTipObserver(this))
        viewModel.isRechargeCountdown.observe(this, ShareTipObserver(this))

        // Screen size is read once here; the observers that take it keep these values.
        val displayMetrics = resources.displayMetrics
        val rWidth = displayMetrics.widthPixels
        val rHeight = displayMetrics.heightPixels
        viewModel.bgImage.observe(this, BackgroundImageObserver(this, rWidth, rHeight))

        viewModel.theme.observe(this, ThemeObserver(this))
        viewModel.hotNum.observe(this, HotNumObserver(this))
        viewModel.isFollowed.observe(this, FollowStateObserver(this))
        viewModel.isLoadingRoom.observe(this, LoadingDialogObserver(this))
        viewModel.isFollowPromptShown.observe(this, FinishActivityObserver(this))

        giftViewModel.loading.observe(this, DismissDialogObserver(this))

        chargeViewModel.firstRechargeLive.observe(this, ControlsVisibilityObserver(this))
        chargeViewModel.payResultLive.observe(this, MessageEventObserver(this))
        viewModel.isLiveFavorite.observe(this, SwitchTipObserver(this))
        viewModel.isMessageSending.observe(this, ReadSheetObserver(this))
        viewModel.isSnapshotShown.observe(this, ScrollStateObserver(this))
        viewModel.snapshot.observe(this, BackupImageObserver(this))

        viewModel.isFollowTipVisible.observe(
            this,
            FollowTipObserver(this, rWidth)
        )
        viewModel.inputText.observe(this, TitleObserver(this))
        viewModel.unreadCount.observe(this, FansCountObserver(this))

        // The hard cast throws if the layout lacks this fragment or it has another type. The
        // fragment gets the same view model instance as the activity.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragMessageList) as LiveMessageListFragment
        fragment.viewModel = viewModel

        BiUtil.setPageValues(this, liveId, viewModel.liveType)
    }

    /**
     * A null or blank ID in the new intent is ignored, and the current room keeps playing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val liveId = parseLiveId(intent)?.takeIf { it.isNotBlank() } ?: return
        viewModel.openLive(liveId)
        giftViewModel.setRoomId(liveId)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // Window insets are applied to the children of guestLiveLayout and returned unconsumed, so
        // other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<XFrameLayout>(R.id.rootLayout)) { _, windowInsets ->
            ViewUtil.applyInsetsToChildren(findViewById<ConstraintLayout>(R.id.guestLiveLayout), windowInsets)
            windowInsets
        }

        // The flag is true while a release would switch rooms: true shows the release prompt,
        // false restores the resource string.
        liveSwithLayout.onWillScrollToNext = {
            if (it) {
                toNextLiveTipView.text = "松手进入下一个直播~"
            } else {
                toNextLiveTipView.text = getString(R.string.msg_push_switch_live)
            }
        }
        liveSwithLayout.onWillScrollToPrev = {
            if (it) {
                toPrevLiveTipView.text = "松手进入上一个直播~"
            } else {
                toPrevLiveTipView.text = getString(R.string.pull_switch_live)
            }
        }
        // The no-argument call moves forward; the previous-room callback passes -1. The tip is
        // hidden while the next room loads.
        liveSwithLayout.onScrollToNext = {
            viewModel.loadNextLive()
            toNextLiveTipView.visibility = View.GONE
            BiRules.trackEvent(
                "verticalslide,live_room_audience,more_live_room,500",
                mapOf("act_id" to FeedRepository.getActId(), "scene_id" to "2003"),
                viewModel.liveType
            )
        }
        liveSwithLayout.onScrollToPrev = {
            viewModel.loadNextLive(-1)
            toPrevLiveTipView.visibility = View.GONE
            BiRules.trackEvent("verticalslide,live_room_audience,more_live_room,500", viewModel.liveType)
        }
        // A swipe that does not reach the switch point reloads the current live and shows both
        // tips again.
        liveSwithLayout.onScrollReset = {
            viewModel.reloadLive()
            toPrevLiveTipView.visibility = View.VISIBLE
            toNextLiveTipView.visibility = View.VISIBLE
        }
        // Closing goes through onBackPressed, so the same follow-prompt logic applies to the
        // button and the back key.
        closeButton.setOnClickListener {
            BiUtil.trackClick("click_021", it, this, value = arrayOf(viewModel.liveType, viewModel.liveId))
            onBackPressed()
        }
        showCommentButton.setOnClickListener {
            if (!viewModel.isLoggedIn()) {
                AppRouter.openLogin()
            } else {
                // Set synchronously with value, which is allowed because click listeners run on
                // the main thread. The anchor info dialog sets the same LiveData to 0.
                viewModel.onlineCount2.value = 1
            }
            BiUtil.trackClick("click_025", it, this, value = arrayOf(viewModel.liveType, viewModel.liveId))
        }
        btnFirstCharge.setOnClickListener {
            chargeViewModel.startRecharge()
            BiUtil.trackClick("click_026", it, this, value = arrayOf(viewModel.liveType, viewModel.liveId))
        }
        // Only sets the gift view model's loading flag; the activity observes it through
        // DismissDialogObserver.
        btnShowGift.setOnClickListener {
            giftViewModel.setLoading(true)
            BiUtil.trackClick("click_024", it, this, value = arrayOf(viewModel.liveType, viewModel.liveId))
        }
        btnShare.setOnClickListener {
            showShareDialog()
            BiUtil.trackClick("click_020", it, this, value = arrayOf(viewModel.liveType, viewModel.liveId))
        }
        followButton.setOnClickListener {
            viewModel.follow()
            BiUtil.trackClick("click_022", it, this, value = arrayOf(viewModel.liveType, viewModel.liveId))
        }
        avatarView.setOnClickListener {
            // The anchor info dialog is opened by the observer of this value
            viewModel.inputText.postValue(viewModel.anchorId)
            BiUtil.trackClick("click_027", it, this, value = arrayOf(viewModel.liveType, viewModel.liveId))
        }
        // Only onFinished does work: the view is hidden after each play, so it stays invisible
        // until the next double tap.
        dbClickAnimateView.callback = object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
                dbClickAnimateView.isVisible = false
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
    }

    /**
     * The helper is created once with guestLiveLayout and gets its target again on every resume.
     * Its restart task is posted 10 * 1000 = 10000 ms later. The elvis return skips all of this
     * when the button view is absent.
     */
    override fun onResume() {
        super.onResume()
        viewModel.resume()
        val target = btnShowGift ?: return
        val helper = tipHelper ?: GiftFlyAnimator(this, guestLiveLayout)
        tipHelper = helper
        helper.target = target
        target.postDelayed(helper.restartTask, 10 * 1000L)
    }


    /**
     * Paired with onResume: playback pauses and the tip animator is cancelled.
     */
    override fun onPause() {
        super.onPause()
        viewModel.player.pause()
        tipHelper?.cancel()
    }

    /**
     * Created lazily on the first touch in dispatchTouchEvent.
     */
    private var gestureDetector: GestureDetector? = null
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        // Taps that come while the animation is running or loading are ignored and not consumed.
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            if (dbClickAnimateView.isAnimating || dbClickAnimateView.isLoading) {
                return false
            }
            val event = e ?: return false
            dbClickAnimateView.apply {
                // Translation is relative to the view's layout position. With the view laid out at
                // the screen origin, a 200 px wide view and a tap at rawX 540 give translationX
                // 540 - 100 = 440, which centers the view on the tap.
                translationX = event.rawX - width / 2
                translationY = event.rawY - height / 2
                isVisible = true
                loops = 1
                // The first tap loads the asset; later taps replay the drawable that is already
                // loaded.
                if (drawable == null) {
                    load("svga/live_guest_dbtap.svga", true, null)
                } else {
                    startAnimation()
                }
            }
            return true
        }
    }

    /**
     * Every touch goes through here before the views. A null event is dropped and reported as not
     * handled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev ?: return false
        // ACTION_UP fires only when the last finger lifts; extra fingers lifting report
        // ACTION_POINTER_UP and are not counted.
        if (ev.action == MotionEvent.ACTION_UP) {
            viewModel.enterCount++
            viewModel.tryShowRechargeCountdown()
        }
        if (gestureDetector == null) {
            gestureDetector = GestureDetector(this, gestureListener)
        }
        // The views get the event first, and the detector then sees every event even if a child
        // consumed it, so double taps work over buttons too. The result is true if either of them
        // handled the event.
        val result = super.dispatchTouchEvent(ev)
        val detectorResult = gestureDetector!!.onTouchEvent(ev)
        return if (result) {
            true
        } else {
            detectorResult
        }
    }

    /**
     * Tip helper references are dropped first. The player's view is detached before playback stops
     * and before the video view is destroyed. The safe call covers a layout that was never set.
     */
    override fun onDestroy() {
        tipHelper?.run {
            cancel()
            target = null
            recycledViews.clear()
        }
        viewModel.setPlayerView(null)
        viewModel.player.stopPlay(true)
        findViewById<TXCloudVideoView>(R.id.cloudVideoView)?.onDestroy()
        super.onDestroy()
    }

    /**
     * Never calls super, so back never closes the screen directly. A logged-in viewer who is not
     * following posts isLoadingRoom; a null follow state counts as not following. Everyone else
     * posts isFollowPromptShown. Both values arrive asynchronously through postValue.
     */
    override fun onBackPressed() {
        viewModel.apply {
            BiRules.trackEvent("click,live_room_audience,shut,500", liveType, liveId)
            if (isFollowed.value != true && isLoggedIn()) {
                isLoadingRoom.postValue(true)
            } else {
                isFollowPromptShown.postValue(true)
            }
        }
    }


    /**
     * The event is tracked on every call. The dialog cannot be cancelled, so the user must
     * continue, or cancel and go through onBackPressed.
     */
    internal fun showNoWifiDialog() {
        BiRules.trackEvent("click,live_room_audience,nowifi_watch,500", viewModel.liveType)
        if (noWifiDialog == null) {
            noWifiDialog = FlashAlertDialog.showConfirm(
                context = this,
                msg = getString(R.string.msg_live_no_wifi),
                ok = getString(R.string.text_continue_play),
                okCallback = {
                    NoWifiWatchAction(this@LiveGuestActivity).invoke()
                },
                cancelText = getString(R.string.cancel),
                cancelCallback = {
                    onBackPressed()
                }
            ).apply {
                setCancelable(false)
            }
        } else {
            noWifiDialog?.show()
        }
    }

    /**
     * The emoji observer is registered only when emojiPackages has no observer at all, so repeated
     * first builds do not stack observers.
     */
    internal fun showCommentDialog() {
        if (readDialog == null) {
            readDialog = CommentSendDialog(this, R.style.DialogTransparentStyle).apply {
                onSendComment = CommentSendHandler(this@LiveGuestActivity)
                onEmojiSelected = EmojiSelectTracker(this@LiveGuestActivity)
                onKeyboardHeightChanged = SelectedIndexHandler(this@LiveGuestActivity)
                setOnDismissListener(DialogDismissHandler(this@LiveGuestActivity))
            }
            if (!viewModel.emojiPackages.hasObservers()) {
                viewModel.emojiPackages.observe(this, ReadListObserver(this))
            }
        }
        readDialog?.show()
    }

    /**
     * The tip text and source tag are set to the live type before the fragment is created. A fresh
     * fragment with empty arguments is used each time. The state-loss variants avoid an exception
     * when called after the state is saved.
     */
    internal fun showGiftDialog() {
        chargeViewModel.tipText = viewModel.liveType
        giftViewModel.sourceTag = viewModel.liveType
        giftSendDialog?.dismissAllowingStateLoss()
        giftSendDialog = null
        giftSendDialog = GiftSendDialogFragment().apply {
            arguments = Bundle()
        }
        giftSendDialog?.showAllowingStateLoss(supportFragmentManager, "gift_send_dialog")
        BiUtil.trackShowOrPopDisplay(
            "popdisp_011",
            this@LiveGuestActivity,
            "gift_send_dialog",
            value = *arrayOf(viewModel.liveId, viewModel.liveType)
        )
    }

    internal fun showRechargeDialog() {
        // Lookup order: cached field, then a fragment restored under the class-name tag, then a
        // new instance.
        val tag = ChargeDialogFragment::class.java.simpleName
        val dialog = rechargeDialog
            ?: supportFragmentManager.findFragmentByTag(tag) as? ChargeDialogFragment
            ?: ChargeDialogFragment.create()
        rechargeDialog = dialog
        // A second request while the dialog is shown closes it
        if (dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
            return
        }
        dialog.apply {
            showAllowingStateLoss(this@LiveGuestActivity.supportFragmentManager, tag)
            onChargeClick = RechargeItemClick(this@LiveGuestActivity)
            // A null silver count is tracked as an empty string.
            onChargeSelected = { _, item ->
                BiRules.trackEvent("click,live_room_audience,recharge,500", item.silverCount ?: "")
            }
            onCloseClick = View.OnClickListener {
                BiRules.trackEvent("click,live_room_audience,close_recharge,500")
            }
            onPayTypeClick = { _, _ ->
                BiRules.trackEvent("click,live_room_audience,select_channel,500")
            }
        }
        BiUtil.trackShowOrPopDisplay(
            "popdisp_009",
            this@LiveGuestActivity,
            "recharge",
            value = *arrayOf(viewModel.liveId, viewModel.liveType)
        )
    }

    internal fun dismissRechargeDialog() {
        rechargeDialog?.dismissAllowingStateLoss()
    }

    internal fun showExitDialog() {
        // The follow callback follows, then finishes; exit only finishes. Cancelling re-checks the
        // follow state instead of closing.
        val dialog = commonDialog ?: ExitDialog(this).apply {
            followCallback = {
                viewModel.follow()
                finish()
            }
            exitCallback = {
                finish()
            }
            setOnCancelListener {
                viewModel.checkFollow()
            }
            viewModel.anchorAvatar.observe(this@LiveGuestActivity, DialogAvatarObserver(this))
            viewModel.anchorNickname.observe(this@LiveGuestActivity, DialogNameObserver(this))
            viewModel.isFollowed.observe(this@LiveGuestActivity, DialogFollowVisibilityObserver(this))
        }
        commonDialog = dialog
        dialog.show()
    }

    /**
     * The tracked dialog and any dialog found by tag are both dismissed first. A null or blank uid
     * only dismisses and shows nothing.
     */
    internal fun showAnchorInfo(uid: String?) {
        anchorInfoDialog?.dismissAllowingStateLoss()
        val dialog =
            supportFragmentManager.findFragmentByTag("anchor_info_dialog") as? UserInfoDialog
        dialog?.dismissAllowingStateLoss()
        if (!uid.isNullOrBlank()) {
            val liveId = viewModel.liveId
            val type = viewModel.liveType
            val infoDialog = UserInfoDialog()
            infoDialog.arguments = Bundle().apply {
                putString("uid", uid)
                putString("id", liveId)
                putInt("type", 15)
                putString("sub_type", type)
            }
            infoDialog.showAllowingStateLoss(supportFragmentManager, "anchor_info_dialog")
            infoDialog.onDismissListener = {
                viewModel.checkFollow()
                viewModel.showFollowTip()
            }
            // Clears inputText, the LiveData the avatar click posts the anchor ID into, then
            // refreshes the follow state and tip.
            infoDialog.onFollowClickListener = {
                viewModel.inputText.value = null
                viewModel.checkFollow()
                viewModel.showFollowTip()
            }
            infoDialog.onShowSpaceClickListener = {
                infoDialog.dismissAllowingStateLoss()
                viewModel.onlineCount2.value = 0
            }
            infoDialog.onReportClickListener = {
                viewModel.reportAnchor()
                infoDialog.dismissAllowingStateLoss()
            }
            anchorInfoDialog = infoDialog
            BiRules.trackEvent("show,live_room_audience_infopop,,500")
            BiUtil.trackShowOrPopDisplay(
                "popdisp_007",
                this@LiveGuestActivity,
                "anchor_info_dialog",
                value = *arrayOf(viewModel.liveId, viewModel.liveType)
            )
        }
    }

    private fun showShareDialog() {
        // Without live info the method returns before building anything.
        val info = viewModel.liveInfo ?: return

        if (shareDialog == null) {
            shareDialog = ShareDialog(this)
                .setOnSuccess {
                    trackShare(it)
                }
                .setOnFail {
                    trackShare(it)
                }
                .setOnCancel {
                    trackShare(it)
                }
            // Inflated with attachToRoot false and then added by hand, so the button gets the
            // layout params of the flexbox.
            val button = LayoutInflater.from(shareDialog!!.context)
                .inflate(
                    R.layout.view_common_share_button,
                    shareDialog!!.findViewById<FlexboxLayout>(R.id.shareButtonLayout),
                    false
                ) as TextView
            button.setText(R.string.title_report)
            button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_share_report,0,0)
            // The tag routes the click through the dialog's shared listener into the interceptor
            // below.
            button.tag = "report"
            button.setOnClickListener(shareDialog!!.shareClickListener)
            shareDialog!!.findViewById<FlexboxLayout>(R.id.shareButtonLayout)!!.addView(button)
            // Returning true marks the report tag as handled here; returning false lets the dialog
            // handle all other tags.
            shareDialog!!.interceptor = { _, tag ->
                if (tag == "report") {
                    BiTracker.trackPageClick(
                        "more_menu_click_006", "live_watch", null,
                        mapOf(
                            "pos" to "live_watch",
                            "button_type" to "report",
                            "deliver_id" to viewModel.liveId,
                            "deliver_type" to "live",
                            "param" to viewModel.liveType
                        ))

                    viewModel.reportAnchor()
                    shareDialog?.dismiss()
                    true
                } else {
                    false
                }
            }
        }
        // If no share data can be built, the method returns here: the dialog stays built but is
        // not shown, and no display event is tracked.
        ShareDialog.showWithData(shareDialog!!, LiveShareHelper.buildWatchShare(info) ?: return)

        BiUtil.trackShowOrPopDisplay(
            "popdisp_010",
            this@LiveGuestActivity,
            "share_dialog",
            value = *arrayOf(viewModel.liveId, viewModel.liveType)
        )
    }

    /**
     * Success, failure and cancel all end here with the same event; a null media name records
     * nothing.
     */
    internal fun trackShare(shareMedia: String?) {
        if (shareMedia == null) {
            return
        }
        BiUtil.trackShare(
            "share_005",
            shareMedia, viewModel.liveType, viewModel.liveId, arrayOf(viewModel.liveId, viewModel.liveType),this
        )
    }

    /**
     * postValue makes this callable from any thread; observers receive the offset later on the
     * main thread.
     */
    internal fun setMessageListOffset(p: Int) {
        Logger.debug("LiveMessageViewModel", "setMessageListOffset:$p")
        viewModel.onlineCount.postValue(p)
    }

    /**
     * Only landscape sources change the height; zero sizes are skipped before the division.
     * Example: a 1920x1080 stream on a 1080x2340 screen gives ratio 0.5625 and 607.5, which rounds
     * to 608. That is below 2340, so the height becomes 608.
     */
    internal fun adjustVideoHeight(width: Int, height: Int) {
        if (width != 0 && height != 0 && width > height) {
            val metrics = resources.displayMetrics
            val rWidth = metrics.widthPixels
            val rHeight = metrics.heightPixels
            val wRatio = height * 1f / width
            val wHeight = (wRatio * rWidth).roundToInt()
            val cloudVideoView = findViewById<TXCloudVideoView>(R.id.cloudVideoView)
            cloudVideoView.layoutParams.height = min(wHeight, rHeight)
            cloudVideoView.requestLayout()
        }
    }

    /**
     * Old labels are removed first, so each call replaces the row; an empty list leaves it empty.
     */
    internal fun showLabels(labels: List<String>) {
        val inflater = LayoutInflater.from(this)
        val layout = findViewById<LinearLayout>(R.id.liveLabelsLayout)
        layout.removeAllViews()
        labels.forEach { label ->
            val labelLayout = inflater.inflate(
                R.layout.view_live_guest_label,
                findViewById<LinearLayout>(R.id.liveLabelsLayout),
                false
            )
            labelLayout.findViewById<TextView>(R.id.labelTextView).text = label
            findViewById<LinearLayout>(R.id.liveLabelsLayout).addView(labelLayout)
        }
    }

    internal fun setBackupLayoutVisible(isShow: Boolean) {
        val view = findViewById<FrameLayout>(R.id.backupLayout)
        view.isVisible = isShow
    }

    /**
     * Any open info, share or comment dialog is closed, and the gift loading flag is cleared.
     */
    internal fun showLiveEndView() {
        findViewById<XFrameLayout>(R.id.rootLayout).isEnabled = false
        anchorInfoDialog?.dismissAllowingStateLoss()
        shareDialog?.dismiss()
        giftViewModel.setLoading(false)
        readDialog?.dismiss()
        // findViewById finds the stub only until it is inflated, because inflation replaces it. So
        // this branch, with its observers and click listeners, runs once, and setting the stub
        // visible inflates it.
        if (findViewById<ViewStub>(R.id.liveGuestEndViewStub) != null) {
            findViewById<ViewStub>(R.id.liveGuestEndViewStub)?.let { it.isVisible = true }
            viewModel.anchorAvatar.observe(this, LiveEndAvatarObserver(this))
            viewModel.isFollowed.observe(this, LiveEndFollowObserver(this))
            viewModel.anchorNickname.observe(this, LiveEndAnchorNameObserver(this))
            findViewById<TextView>(R.id.btnShowAnchorSpace).setOnClickListener(PersonalSpaceClick(this))
            findViewById<TextView>(R.id.btnFollowAnchor).setOnClickListener(LiveEndFollowClick(this))
            findViewById<TextView>(R.id.btnBackToHome).setOnClickListener(LiveEndReturnClick(this))
            BiTracker.trackPageShow("live_end", "503", viewModel.liveId)
            BiRules.trackEvent("show,live_room_audience_end,,500")
        }
        // Runs on every call, so a repeat call after a hide shows the end layout again without
        // inflating it.
        findViewById<FrameLayout>(R.id.liveEndLayout)?.let { it.isVisible = true }
    }

    internal fun hideLiveEndView() {
        findViewById<FrameLayout>(R.id.liveEndLayout)?.let { it.isVisible = false }
        findViewById<XFrameLayout>(R.id.rootLayout).isEnabled = true
    }

    /**
     * Same inflate-once pattern as the end view: observers are registered only while the stub is
     * still in the layout.
     */
    internal fun showNotStartView() {
        findViewById<XFrameLayout>(R.id.rootLayout).isEnabled = false
        if (findViewById<ViewStub>(R.id.liveGuestNotStartViewStub) != null) {
            findViewById<ViewStub>(R.id.liveGuestNotStartViewStub).isVisible = true
            viewModel.anchorAvatar.observe(this, LiveNotStartAvatarObserver(this))
            viewModel.anchorNickname.observe(this, LiveNotStartNameObserver(this))
        }
        findViewById<LinearLayout>(R.id.liveGuestNotStartView)?.let { it.isVisible = true }
    }

    internal fun hideNotStartView() {
        findViewById<XFrameLayout>(R.id.rootLayout).isEnabled = true
        findViewById<LinearLayout>(R.id.liveGuestNotStartView)?.let { it.isVisible = false }
    }

    companion object {

        /**
         * The extra takes priority. If it is null or blank, the last path segment of the data URI
         * is used: a URI ending in /live/123 gives "123". The result can still be null or blank.
         */
        private fun parseLiveId(intent: Intent?): String? {
            intent ?: return null
            var liveId: String? = intent.getStringExtra("liveId")
            if (liveId.isNullOrBlank()) {
                val data = intent.data
                if (data != null) {
                    liveId = data.lastPathSegment
                }
            }
            return liveId
        }

        /**
         * A context that is not an Activity needs NEW_TASK to start an activity. CLEAR_TOP removes
         * activities stacked above an existing instance of this screen.
         */
        fun start(context: Context, liveId: String) {
            val intent = Intent(context, LiveGuestActivity::class.java)
            intent.putExtra("liveId", liveId)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }

    }

}
