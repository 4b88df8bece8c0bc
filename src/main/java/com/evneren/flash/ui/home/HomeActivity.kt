/*
 * Hosts the home pager behind a launch animation, then runs a one-time startup sequence. When the
 * stored user token equals a fixed value and the privacy dialog was not confirmed, it shows that
 * dialog, then a permission rationale and a permission request; otherwise it goes straight to the
 * permission check. Only after that does it register the reward, rank-reward and activity dialog
 * observers. Those observers form a priority chain: a pending reward suppresses the later popups,
 * a cleared reward starts the rank load, and an unclaimable rank starts the activity load. URI
 * dispatching is suspended from creation until the activity finishes.
 */
package com.evneren.flash.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders
import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.FeedbackRepository
import com.evneren.flash.data.repository.TaskRepository
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.home.dialog.ActiveDialogFragment
import com.evneren.flash.ui.home.dialog.ActivityDialogViewModel
import com.evneren.flash.ui.home.dialog.RankRewardDialogFragment
import com.evneren.flash.ui.home.dialog.RankRewardViewModel
import com.evneren.flash.ui.home.dialog.RewardDialogFragment
import com.evneren.flash.ui.home.dialog.RewardDialogViewModel
import com.evneren.flash.ui.userspace.UserSpaceViewModel
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.DebugLog
import com.evneren.flash.utils.UriDispatcher
import com.evneren.flash.utils.span.ClickableTextSpan
import com.evneren.flash.widget.FlashDialogView
import com.evneren.flash.widget.LaunchAnimateView
import com.evneren.lib.core.utils.ToastUtils
import com.opensource.svgaplayer.SVGAImageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_home_v2.*

@BiPage(enabled = false)
class HomeActivity : BaseActivity() {


    // Supplies launch state (initialized), preferences, the app and user repositories and the
    // privacy dialog state used during startup.
    private lateinit var viewModel: HomeViewModel
    private lateinit var cateViewModel: FeedViewModel
    private lateinit var userspaceViewModel: UserSpaceViewModel
    private lateinit var rewardViewModel: RewardDialogViewModel
    private lateinit var rankRewardViewModel: RankRewardViewModel
    private lateinit var activityViewModel: ActivityDialogViewModel

    // Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
    // the first press always fall outside the 1000 ms window.
    private var lastBackPressTime: Long = 0

    // Each holder keeps the dialog fragment it last showed, so an observer can dismiss the earlier
    // copy before showing a new one.
    private lateinit var rewordDialogManager: RewardDialogFragment.RewardDialogHolder
    private lateinit var rankRewordDialogManager: RankRewardDialogFragment.DialogHolder
    private lateinit var activityDialogManager: ActiveDialogFragment.DialogHolder

    // Set by checkStartup so that its body runs only once per activity instance.
    private var privacyHandled = false

    // Guards observeViewModels so the LiveData observers are registered once; both the permission
    // callback and the direct path call it.
    private var rewardObserving = false

    private val userSubscriptions = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.log("HomeActivity.onCreate")
        // Activity-scoped view models outlive configuration changes, so HomeViewModel.initialized
        // still records a finished launch animation after recreation.
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(HomeViewModel::class.java)
        cateViewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(FeedViewModel::class.java)
        userspaceViewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(UserSpaceViewModel::class.java).apply {
            isSelf = true
            // These subscriptions are tied to this activity instance and are released in
            // onDestroy.
            userSubscriptions.add(currentUser.observeChanges(11)
                .map(UserSpaceViewModel.ExtractValueMapper)
                .subscribe(UserSpaceViewModel.FollowSuccessObserver(this)))
            // Refresh events are moved to the main thread before filtering; the follow
            // subscription above has no observeOn and runs on the emitting thread.
            userSubscriptions.add(currentUser.observeChanges(UserProfileRepository.Refresh).observeOn(AndroidSchedulers.mainThread())
                .map(UserSpaceViewModel.ExtractValueMapper)
                .filter(UserSpaceViewModel.SelfProfileFilter(this))
                .subscribe(UserSpaceViewModel.RefreshObserver(this)))
        }
        rewardViewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(RewardDialogViewModel::class.java)
        rankRewardViewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(RankRewardViewModel::class.java)
        activityViewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(ActivityDialogViewModel::class.java)

        // setContentView triggers onContentChanged, which attaches the pager adapter before the
        // view accesses below.
        setContentView(R.layout.activity_home_v2)

        // On a recreated activity initialized is already true, so the view is dismissed at once;
        // otherwise the listener records completion and starts the startup checks.
        launchAnimateView.launched = viewModel.initialized
        launchAnimateView.onCompleteListener = {
            viewModel.initialized = true
            checkStartup()
        }
        val launchView = launchAnimateView
        Logger.debug("LaunchAnimateView", "start")
        if (launchView.launched) {
            launchView.dismiss()
        } else {
            // Marks the animation as started, shows the view, plays the launch SVGA asset and
            // posts dismissRunnable 1500 ms later on the shared main handler.
            launchView.launched = true
            launchView.visibility = View.VISIBLE
            launchView.findViewById<SVGAImageView>(R.id.launchSVGAView)
                .load("svga/launch.svga", true, null)
            LaunchAnimateView.mainHandler.postDelayed(launchView.dismissRunnable, 1500L)
        }
        launchAnimateView.findViewById<ImageView>(R.id.channelImageView)
            .setImageResource(viewModel.appRepo.getIconRes())

        // A login request from the feed moves the pager to index 0.
        cateViewModel.loginRequest.observe(this, {
            homeViewPager.currentItem = 0
        })

        // Stays suspended until onDestroy resumes it when this activity is finishing.
        UriDispatcher.suspendDispatch()

        rewordDialogManager = RewardDialogFragment.RewardDialogHolder(supportFragmentManager)
        rankRewordDialogManager =
            RankRewardDialogFragment.DialogHolder(supportFragmentManager)
        activityDialogManager = ActiveDialogFragment.DialogHolder(supportFragmentManager)
        Logger.debug("HomeActivity", "onCreate:${intent}")
    }

    // Registers the popups in priority order of reward, rank reward and activity dialog; each
    // later load is started only from the false branch of the observer before it.
    private fun observeViewModels() {
        if (rewardObserving) return
        rewardObserving = true
        rewardViewModel.hasAlert.observe(this) {
            if (it) {
                // A pending reward blocks both lower-priority popups: the activity dialog is
                // disabled and the rank reward is not fetched when the reward clears.
                activityViewModel.enabled = false
                rankRewardViewModel.firstLoad = false
                rewordDialogManager.let { holder ->
                    holder.dismiss()
                    val dialog = RewardDialogFragment()
                    dialog.showAllowingStateLoss(
                        holder.fragmentManager,
                        "RewardDialogFragment"
                    )
                    holder.fragment = dialog
                }
            } else {
                rewordDialogManager.dismiss()
                rankRewardViewModel.let {
                    // Skips the fetch when firstLoad is false, as it is after a reward has been
                    // shown; the return leaves only this observer lambda.
                    if (!it.firstLoad) return@observe
                    // Loads rank reward data on the io scheduler and delivers the result or the
                    // error to the rank view model on the main thread.
                    Observable.just(0)
                        .flatMap(TaskRepository.RankRewardLoader(it.taskRepo), Int.MAX_VALUE)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(RankRewardViewModel.RankRewardConsumer(it), RankRewardViewModel.RankRewardErrorConsumer(it))
                }
            }
        }

        // A claimable rank reward also disables the activity dialog before showing its own dialog.
        rankRewardViewModel.canClaim.observe(this) {
            if (it) {
                activityViewModel.enabled = false
                rankRewordDialogManager.let { holder ->
                    holder.dismiss()
                    val dialog = RankRewardDialogFragment()
                    dialog.showAllowingStateLoss(
                        holder.fragmentManager,
                        "RankRewardDialogFragment"
                    )
                    holder.dialog = dialog
                }
            } else {
                rankRewordDialogManager.dismiss()
                activityViewModel.let {
                    // enabled is still true only if no higher-priority popup disabled it; clearing
                    // it before loading means a repeated false emission does not start a second
                    // load.
                    if (!it.enabled) return@observe
                    it.enabled = false
                    // Drops earlier activity subscriptions; the new one is added to the same
                    // container, so clearing it again cancels this load. Load errors are only
                    // logged.
                    it.disposables.clear()
                    Observable.just(0)
                        .flatMap(TaskRepository.ActivityDialogLoader(it.taskRepository), Int.MAX_VALUE)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ActivityDialogViewModel.ActivityDataConsumer(it), Consumer<Throwable> { e ->
                            Logger.info("HomeActivity", "activity dialog load failed: $e")
                        }).apply {
                            it.disposables.add(this)
                        }
                }
            }
        }

        // A true closeEvent disables further activity loads and shows the activity dialog; false
        // dismisses it.
        activityViewModel.closeEvent.observe(this) {
            if (it) {
                activityViewModel.enabled = false
                activityDialogManager.let { holder ->
                    holder.dismiss()
                    val dialog = ActiveDialogFragment()
                    dialog.showAllowingStateLoss(
                        holder.fragmentManager,
                        "ActiveDialogFragment"
                    )
                    holder.dialog = dialog
                }
            } else {
                activityDialogManager.dismiss()
            }
        }
    }

    // Dismissal and subscription cleanup run on every destroy, but URI dispatching resumes only
    // when finishing, so a configuration change keeps it suspended.
    override fun onDestroy() {
        rewordDialogManager.dismiss()
        userSubscriptions.clear()
        // Resets LaunchAnimateView's shared dismissal state, which is held outside this instance.
        LaunchAnimateView.resetDismissed()
        if (isFinishing) {
            UriDispatcher.resumeDispatch()
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        Logger.info("HomeActivity", "onNewIntent:intent=$intent")
        super.onNewIntent(intent)
    }

    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    )

    // True only when every permission is granted; below API 23 permissions are granted at install,
    // so it returns true.
    private fun hasPermissions() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        permissions.all {
            ActivityCompat.checkSelfPermission(
                this,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }
    } else {
        true
    }

    override fun onResume() {
        super.onResume()
        // The feedback dialog shows only when the stored value contains both "like" and "comment":
        // "like,comment" qualifies, "like" alone does not. markShown records the showing, and any
        // exception from showing is caught and ignored.
        viewModel.appPreference.shouldShowFeedbackDialog2.let { key ->
            if (key != null && key.contains("like") &&
                key.contains("comment")
            ) {
                try {
                    com.evneren.flash.ui.feedback.FeedbackDialogFragment().show(supportFragmentManager, "feedback-dialog")
                    FeedbackRepository.markShown(viewModel.appPreference)
                } catch (e: Throwable) {
                }
            }
        }
        // User info is synced on every resume, including the first one after onCreate.
        viewModel.userRepo.syncUserInfo()
    }

    // Back from index 0 returns to index 1 instead of leaving. Elsewhere two presses are needed: a
    // press at 5000 ms shows the toast; one at 5600 ms (600 ≤ 1000) tracks the leave and exits;
    // one at 6200 ms (1200 > 1000) only restarts the window.
    override fun onBackPressed() {
        if (homeViewPager.currentItem == 0) {
            homeViewPager.setCurrentItem(1, true)
            return
        }
        if (System.currentTimeMillis() - lastBackPressTime > 1000) {
            lastBackPressTime = System.currentTimeMillis()
            ToastUtils.showShort("再按一次退出")
            return
        }
        BiTracker.trackAppLeave()
        // If the default back handling throws, the activity is finished directly.
        try {
            super.onBackPressed()
        } catch (e: Exception) {
            finish()
        }
    }

    // Runs from setContentView, so the pager has its adapter and opens on index 1 before onCreate
    // continues.
    override fun onContentChanged() {
        super.onContentChanged()
        val adapter = HomePagerAdapter(this)
        homeViewPager.adapter = adapter
        homeViewPager.currentItem = 1

        // Paging is disabled while the privacy state is false, and the pager is returned to index
        // 1 without animation.
        viewModel.privacyDialogState.observe(this) {
            homeViewPager.isEnabled = it
            if (!it) {
                homeViewPager.setCurrentItem(1, false)
            }
        }
    }

    // Runs once after the launch animation. With the matching token and no confirmation it shows
    // the privacy dialog and returns; confirming leads on to the rationale and permission request.
    // Otherwise it asks for missing permissions or starts the popup observers directly.
    private fun checkStartup() {
        if (privacyHandled) return
        privacyHandled = true
        val channel = viewModel.appPreference.userToken
        // Only this exact token value gets the privacy dialog; any other value, null included,
        // falls through to the permission check.
        if (channel == "yingyongbao") {
            if (viewModel.privacyDialogConfirmed != true) {
                BiTracker.trackPageShow("001", "feed_rec", "privacy_pop")
                // The cast requires styled string text. Annotation spans keyed "type" with values
                // "protocol" or "privacy" become clickable spans over the same range; other values
                // are ignored.
                val text = getText(R.string.msg_privicy_tip_1) as SpannedString
                val annotations =
                    text.getSpans(0, text.length, Annotation::class.java)
                val spannableString = SpannableString(text)
                for (annotation in annotations) {
                    if (annotation.key == "type") {
                        if (annotation.value == "protocol") {
                            spannableString.setSpan(
                                ClickableTextSpan {
                                    AppRouter.openUserProtocol(this)
                                },
                                text.getSpanStart(annotation),
                                text.getSpanEnd(annotation),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        } else if (annotation.value == "privacy") {
                            spannableString.setSpan(
                                ClickableTextSpan {
                                    AppRouter.openPrivacyPolicy(this)
                                },
                                text.getSpanStart(annotation),
                                text.getSpanEnd(annotation),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
                val dialogView = FlashDialogView(this)
                    .setContentLayout(R.layout.view_privacy_content)
                dialogView.setContentText(spannableString, R.id.textView)
                // Confirming records consent in the view model and chains into the permission
                // rationale.
                dialogView.onButtonClickListener = {
                    BiTracker.trackPageShow("001", "feed_rec", "privacy_pop_sure")
                    viewModel.privacyDialogConfirmed = true
                    showPermissionRationale { requestPermissions() }
                }
                dialogView.setShowCloseButton(false)
                dialogView.setRightButtonText("我知道了")
                // Cancelling finishes the activity, and setCancelable(false) stops back presses
                // and outside taps from cancelling.
                dialogView.show().let {
                    it.setOnCancelListener {
                        finish()
                    }
                    it.setCancelable(false)
                }
                return
            }
        }
        if (!hasPermissions()) {
            showPermissionRationale { requestPermissions() }
        } else {
            observeViewModels()
        }
    }

    /** Tells why the permissions are needed; the button runs [onConfirm]. */
    private fun showPermissionRationale(onConfirm: () -> Unit) {
        // The dialog has no close button and cannot be cancelled, which leaves its button as the
        // way to continue.
        val dialogView = FlashDialogView(this)
            .setContentText(getString(R.string.msg_home_permission_rationale))
        dialogView.onButtonClickListener = onConfirm
        dialogView.setShowCloseButton(false)
        dialogView.show().setCancelable(false)
    }

    // Requests only the missing permissions case; observeViewModels runs once the request emits,
    // whether or not access was granted, and runs directly when all permissions are already held.
    private fun requestPermissions() {
        if (!hasPermissions()) {
            com.tbruyelle.rxpermissions2.RxPermissions(this)
                .request(*permissions)
                .subscribe { observeViewModels() }
            return
        }
        observeViewModels()
    }
}
