/*
 * Runs the host's side of a live broadcast. It reads a LiveInfo, wires buttons and LiveData
 * observers to a shared LiveHostRoomViewModel, and drives the pusher through its livePushUtil. A
 * fresh start calls launch. A non-null push state plays a one-shot SVGA countdown, and when it
 * finishes startPush runs and onPushStarted swaps the prepare layout for the live UI. onPause and
 * onResume pause and resume the pusher and compare elapsedRealtime stamps to end a live left in
 * the background too long. Config panels are inflated from ViewStubs on first use and slide up
 * over configViewMask. Every ending path funnels into showLiveEndPage.
 */
package com.evneren.flash.ui.live.host

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evneren.flash.R
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.dialog.ShareDialog
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.ui.live.common.LiveMessageListFragment
import com.evneren.flash.ui.live.common.LiveShareHelper
import com.evneren.flash.ui.live.host.view.BGImageConfigView
import com.evneren.flash.ui.live.host.view.BgmVolumeConfigView
import com.evneren.flash.ui.live.host.view.FilterBeautyConfigView
import com.evneren.flash.ui.live.host.view.ThemeEffectConfigView
import com.evneren.flash.ui.live.host.view.VoiceChangerConfigView
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import cn.almenex.common.utils.Logger
import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader.thumbnailUrl
import com.opensource.svgaplayer.SVGACallback
import kotlinx.android.synthetic.main.activity_live_host.*
import java.util.Collections

@BiPage
@Suppress("DeferredResultUnused")
class LiveHostActivity : BaseActivity() {

    /**
     * Assigned as the first step after super.onCreate, before the LiveInfo check, so onDestroy can
     * still reach livePushUtil when onCreate bails out early.
     */
    internal lateinit var viewModel: LiveHostRoomViewModel
    /**
     * Built on the first share tap and reused afterwards. showLiveEndPage dismisses it.
     */
    internal var shareDialog: ShareDialog? = null
    /**
     * Holds the exit confirmation while it is shown. The dismiss listener resets it to null, so
     * showExitConfirm never stacks two dialogs. showLiveEndPage and a non-true previewStateData
     * also close it.
     */
    private var dialog: Dialog? = null

    // The config panels and the audio guide come from ViewStubs, so they exist only once inflated.
    private val bgmVolumeConfigView: BgmVolumeConfigView? get() = findViewById(R.id.bgmVolumeConfigView)
    private val filterBeautyConfigView: FilterBeautyConfigView? get() = findViewById(R.id.filterBeautyConfigView)
    private val bgImageConfigView: BGImageConfigView? get() = findViewById(R.id.bgImageConfigView)
    private val voiceChangerConfigView: VoiceChangerConfigView? get() = findViewById(R.id.voiceChangerConfigView)
    private val themeEffectConfigView: ThemeEffectConfigView? get() = findViewById(R.id.themeEffectConfigView)
    /**
     * Non-null only while the guide is inflated and attached. onBackPressed uses this to decide
     * whether back closes the guide.
     */
    private val audioGuideLayout: View? get() = findViewById(R.id.audioGuideLayout)

    @SuppressLint("PrivateResource")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(LiveHostRoomViewModel::class.java)
        // The intent extra wins. The saved bundle under the same "data" key is read only when the
        // intent carries none.
        val liveInfo = intent.getParcelableExtra<LiveInfo>("data")
            ?: savedInstanceState?.getParcelable<LiveInfo>("data")

        // Without a LiveInfo nothing can run. The activity logs, reports and finishes before
        // setContentView, and the return keeps any synthetic view from being touched.
        if (liveInfo == null) {
            Logger.error("LivePusherActivity", "liveInfo is null")
            ExceptionUtils.reportException(IllegalArgumentException("liveInfo is null"))
            finish()
            return
        }
        // The layout must be set before the fragment lookup, because fragMessageList lives in it.
        // The cast throws if that fragment is absent or of another type. Handing over the same
        // viewModel lets the message list read this room's state.
        setContentView(R.layout.activity_live_host)
        (supportFragmentManager.findFragmentById(R.id.fragMessageList) as LiveMessageListFragment)
            .also { it.viewModel = viewModel }

        // A restored instance does not resume broadcasting. It stores the LiveInfo, queues the
        // timeout toast through toastData and stops the push. Only a fresh start goes through
        // launch.
        if (savedInstanceState != null) {
            viewModel.liveInfo = liveInfo
            viewModel.toastData.postValue(R.string.msg_live_stop_by_timeout)
            viewModel.stopPush()
            Logger.info("LivePusherActivity", "恢复直播：$liveInfo")
        } else {
            Logger.info("LivePusherActivity", "开始直播：$liveInfo")
            viewModel.launch(liveInfo)
        }
        // Video lives show the filter and camera-switch buttons and hide the background-image
        // button. Audio lives do the reverse and also hide the flash button. The two __bi_ intent
        // extras get event names that differ by live type.
        if (liveInfo.isVideoLive()) {
            bgImageButton.isGone = true
            videoFilterButton.isVisible = true
            cameraSwitchBtn.isVisible = true
            intent.putExtra("__bi_display_event_name__", "disp_030")
            intent.putExtra("__bi_quit_event_name__", "quit_030")
        } else {
            intent.putExtra("__bi_display_event_name__", "disp_031")
            intent.putExtra("__bi_quit_event_name__", "quit_031")
            cameraSwitchBtn.isGone = true
            bgImageButton.isVisible = true
            videoFilterButton.isGone = true
            flashSwitchBtn.isGone = true
        }

        // The preview is bound once here. onResume also schedules another bind 500 ms later.
        BiUtil.setPageValues(this, viewModel.getLiveId())
        bindVideoView()

        exitButton.setOnClickListener {
            showExitConfirm()
            BiTracker.trackPageClickWithExtra(viewModel.getReportScreen(), viewModel.getReportType(), "shut")
        }
        cameraSwitchBtn.setOnClickListener {
            val vm = viewModel
            // Switching is ignored while a previous switch is still in progress
            if (vm.isHost && !vm.livePushUtil.switchingCamera) {
                vm.livePushUtil.switchCamera()
                // flashAvailableLiveData receives the camera state after the switch. Its observer
                // hides the flash button when the value is true, so the flash button is shown only
                // while that check is false.
                vm.flashAvailableLiveData.value = LivePushUtil.isFrontCamera()
                BiTracker.trackPageClickWithExtra(vm.getReportScreen(), vm.getReportType(), "camera", if (LivePushUtil.isFrontCamera()) "postposition" else "preposition")
            }
        }
        flashSwitchBtn.setOnClickListener {
            val vm = viewModel
            // The selected state is read back from livePushUtil after toggling, so the button icon
            // follows the util's actual flashOn value.
            vm.livePushUtil.toggleFlashLight()
            vm.flashSelectedData.value = vm.livePushUtil.flashOn
            BiTracker.trackPageClickWithExtra(vm.getReportScreen(), vm.getReportType(), "flash_lamp", if (vm.livePushUtil.flashOn) "on" else "off")
        }
        // Used during the countdown. The countdown animation is stopped, then finishLive stops the
        // push and closes the screen.
        closeLiveButton.setOnClickListener {
            startCountDownView?.stopAnimation()
            finishLive()
            BiTracker.trackPageClickWithExtra("502", "live_count_down", "cancel", viewModel.getLiveType())
        }
        bgmBtn.setOnClickListener {
            showBgmConfig()
            BiTracker.trackPageClickWithExtra(viewModel.getReportScreen(), viewModel.getReportType(), "music")
        }
        videoFilterButton.setOnClickListener {
            showFilterBeautyConfig()
            BiTracker.trackPageClickWithExtra(viewModel.getReportScreen(), viewModel.getReportType(), "prettify")
        }
        bgImageButton.setOnClickListener {
            showBgImageConfig()
            BiUtil.trackClick(
                "click_069",
                it,
                this,
                value = arrayOf(viewModel.getLiveId())
            )
        }
        shareBtn.setOnClickListener {
            showShareDialog()
        }
        voiceChangerButton.setOnClickListener {
            showVoiceChangerConfig()
        }
        themeEffectButton.setOnClickListener {
            showThemeEffectConfig()
            if (viewModel.isHost) {
                BiUtil.trackClick(
                    "click_062",
                    it,
                    this,
                    value = arrayOf(viewModel.getLiveId())
                )
            } else {
                BiUtil.trackClick(
                    "click_068",
                    it,
                    this,
                    value = arrayOf(viewModel.getLiveId())
                )
            }
        }
        // One tap hides every panel. hideConfigPanel tolerates null for panels never inflated, and
        // it hides the mask even then.
        configViewMask.setOnClickListener {
            hideConfigPanel(bgImageConfigView)
            hideConfigPanel(filterBeautyConfigView)
            hideConfigPanel(bgmVolumeConfigView)
            hideConfigPanel(voiceChangerConfigView)
            hideConfigPanel(themeEffectConfigView)
        }

        // Only a non-null state starts the countdown. startCountDown's isSelected flag keeps
        // repeated emissions from restarting it.
        viewModel.pushStateLiveData.observe(this, Observer {
            if (it != null) {
                startCountDown()
            }
        })
        // True hides the flash button. False or null leaves it showing.
        viewModel.flashAvailableLiveData.observe(this, Observer {
            flashSwitchBtn.isGone = it == true
        })
        viewModel.flashSelectedData.observe(this, Observer {
            flashSwitchBtn.setImageResource(if (it == true) R.drawable.ic_live_ce_on else R.drawable.ic_live_ce)
        })
        viewModel.hotNumLiveData.observe(this, Observer {
            onlineNumLabel.text = it
        })
        viewModel.durationLiveData.observe(this, DurationObserver(this))
        viewModel.avatarLiveData.observe(this, Observer {
            // Blank or null URLs are skipped and the old avatar stays. Otherwise a 50×50 thumbnail
            // is loaded and circle-cropped.
            if (it.isNullOrBlank().not()) {
                Glide.with(this).load(it!!.thumbnailUrl(50, 50)).circleCrop().into(liveCardDraweeView)
            }
        })
        viewModel.userGuideLiveData.observe(this, Observer {
            showAudioGuide(it == true)
        })
        // Writes into the panel only if it is inflated. showBgImageConfig copies the current
        // values on inflation, so data arriving earlier is not lost.
        viewModel.bgImageViewModel.bgImages.observe(this, Observer {
            bgImageConfigView?.imageList = it
            bgImageConfigView?.currentBgImage = viewModel.bgImageLiveData.value
        })
        // A null result or null data returns early and leaves the panel's existing list untouched.
        viewModel.bgmList._listData.observe(this, Observer { result ->
            bgmVolumeConfigView?.setBgmList(result?.data ?: return@Observer)
        })
        // Screen size is captured once, so background thumbnails are requested at full-screen
        // dimensions.
        val h = resources.displayMetrics.heightPixels
        val w = resources.displayMetrics.widthPixels
        // The background is drawn into configViewMask. Inside run, `it` is still the observed
        // string, so the panel's currentBgImage gets the URL and not the Glide target. Blank or
        // null clears the drawable and passes that value through.
        viewModel.bgImageLiveData.observe(this, Observer {
            if (it.isNullOrBlank().not()) {
                Glide.with(this).load(it!!.thumbnailUrl(w, h)).into(configViewMask).run {
                    bgImageConfigView?.currentBgImage = it
                }
            } else {
                configViewMask.setImageDrawable(null)
                bgImageConfigView?.currentBgImage = it
            }
        })
        // Any emission shows the restart dialog. The value itself is ignored.
        viewModel.restartDataPlaceholder.observe(this, Observer {
            RestartDialogFragment.show(supportFragmentManager)
        })
        // Values are string resource ids. Null and 0 mean nothing to show.
        viewModel.toastData.observe(this, Observer {
            if (it != null && it != 0) {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })
        // Only true opens the end page. False or null does nothing.
        viewModel.pushErrorLiveData.observe(this, Observer {
            if (it == true) showLiveEndPage()
        })
        viewModel.pushInterruptedLiveData.observe(this, Observer {
            if (it == true) NetBusyDialogFragment.show(supportFragmentManager, true)
        })
        // Any value other than true, null included, dismisses the exit confirmation.
        viewModel.previewStateData.observe(this, Observer {
            if (it != true) {
                dialog?.dismiss()
            }
        })
        // These three observers feed the theme panel only once it is inflated.
        // showThemeEffectConfig copies the current values itself at inflation.
        viewModel.themeViewModel.themes.observe(this, Observer {
            themeEffectConfigView?.setThemeData(it)
        })
        viewModel.themeViewModel.effects.observe(this, Observer {
            themeEffectConfigView?.setEffectList(it)
        })
        viewModel.themeLiveData.observe(this, Observer {
            themeEffectConfigView?.selectedTheme = it
        })
    }

    /**
     * Does nothing while a confirmation is already up. Confirming tracks the click and goes to the
     * end page. Cancelling only tracks the click.
     */
    internal fun showExitConfirm() {
        //弹出结束直播确认框
        if (dialog == null) {
            try {
                dialog = FlashAlertDialog.showConfirm(
                    this,
                    "确认要结束直播吗？",
                    getString(R.string.text_continue_live),
                    {
                        BiTracker.trackPageClickWithExtra(viewModel.getReportScreen(), viewModel.getReportType() + "_shutpop", "cancel")
                    },
                    getString(R.string.text_exit_live),
                    {
                        BiTracker.trackPageClickWithExtra(viewModel.getReportScreen(), viewModel.getReportType() + "_shutpop", "sure", viewModel.getLiveId())
                        showLiveEndPage()
                    }
                )
                // Clearing the field on dismiss lets the next back press or exit tap show a new
                // dialog.
                dialog?.setOnDismissListener { dialog = null }
            } catch (e: Throwable) {
                ExceptionUtils.reportException(e)
                showLiveEndPage()
            }
        }
    }

    /**
     * Posted in onResume and removed in onPause, so the delayed rebind cannot run while the screen
     * is paused.
     */
    private val videoViewTask = Runnable {
        bindVideoView()
    }

    internal fun bindVideoView() {
        viewModel.startPreview(cloudVideoView)
    }

    /**
     * Undoes onPause's pusher pause only when the viewModel recorded a pause. It then starts the
     * push when the prepare layout is gone but no push is running, and resumes the countdown
     * animation.
     */
    override fun onResume() {
        super.onResume()
        cloudVideoView.postDelayed(videoViewTask, 500)
        val vm = viewModel
        Logger.info("LiveHostViewModel", "resume: ${vm.isPaused}")
        if (vm.isPaused) {
            val pushUtil = vm.livePushUtil
            pushUtil.isPaused = false
            pushUtil.pusher?.resumePusher()
            pushUtil.pusher?.resumeBGM()
            // The stored pushConfig is written back to the pusher only when previewId is non-zero
            // and state is neither 0 nor -2.
            if (pushUtil.previewId != 0 && pushUtil.state != 0 && pushUtil.state != -2) {
                pushUtil.pusher?.config = pushUtil.pushConfig
            }
            // The timestamp comes from onPause. With no stamp (0), the duration is forced to 0.
            // Either way the stamp is cleared so a later resume cannot reuse it. Example: paused
            // at elapsed 1,000,000 ms and resumed at 1,400,000 ms gives 400,000 ms, compared
            // against timeoutMs.
            var pausedDuration = SystemClock.elapsedRealtime() - pushUtil.timestamp
            if (pushUtil.timestamp > 0L) {
                pushUtil.timestamp = 0L
            } else {
                pushUtil.timestamp = 0L
                pausedDuration = 0L
            }
            vm.isPaused = false
            Logger.info("LiveHostViewModel", "resume: paused dur=$pausedDuration")
            // Staying in the background too long ends the live
            if (pausedDuration > vm.timeoutMs) {
                Logger.info("LiveHostViewModel", "退到后台大于5分钟，强制结束当前直播")
                vm.toastData.postValue(R.string.msg_live_stop_by_timeout)
                vm.stopPush()
            }
        }
        // livePrepareLayout becomes null once onPushStarted removes it from its parent. The extra
        // pushStarted check avoids a second startPush.
        if (livePrepareLayout == null) {
            if (!viewModel.pushStarted) {
                bindVideoView()
                viewModel.startPush()
            }
        }
        // A null windowToken means the countdown view is detached. Only an attached view restarts
        // the animation that onPause stopped.
        if (startCountDownView?.windowToken != null) {
            startCountDownView?.startAnimation()
        }
    }

    /**
     * Every onPause marks the viewModel and util as paused, pauses pusher and BGM, and stamps
     * elapsedRealtime. onResume turns that stamp into a background duration.
     */
    override fun onPause() {
        super.onPause()
        cloudVideoView.removeCallbacks(videoViewTask)
        val vm = viewModel
        vm.isPaused = true
        val pushUtil = vm.livePushUtil
        pushUtil.isPaused = true
        pushUtil.pusher?.pausePusher()
        pushUtil.pusher?.pauseBGM()
        pushUtil.timestamp = SystemClock.elapsedRealtime()
        startCountDownView?.stopAnimation(false)
    }

    /**
     * Null means the panel's stub was never inflated, so nothing happens. The panel is measured
     * against the screen first, so measuredHeight is usable even before its first layout.
     */
    private fun showConfigPanel(configPanel: View?) {
        if (configPanel == null) return
        configPanel.visibility = View.VISIBLE
        configViewMask.visibility = View.VISIBLE
        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        configPanel.measure(
            View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST)
        )
        // The start offset is the largest of current height, measured height and layoutParams
        // height. The layoutParams constants MATCH_PARENT and WRAP_CONTENT are negative, so they
        // never win. Example: height 0, measured 600 and WRAP_CONTENT give 600. The panel then
        // slides up to 0 over 200 ms.
        configPanel.translationY =
            Math.max(
                Math.max(
                    configPanel.height,
                    configPanel.measuredHeight
                ), configPanel.layoutParams.height
            ).toFloat()
        configPanel.animate().translationY(0f).setDuration(200).start()
    }

    /**
     * The mask is hidden even for a null panel. A visible panel slides down by its own height but
     * keeps VISIBLE, so hiding an already hidden panel just animates to the same offset.
     */
    private fun hideConfigPanel(configPanel: View?) {
        configViewMask.visibility = View.GONE
        if (configPanel == null) {
            return
        }
        if (configPanel.visibility == View.VISIBLE) {
            configPanel.animate().translationY(configPanel.height.toFloat()).setDuration(200)
                .start()
        }
    }

    /**
     * Stops the push and closes the activity without showing the end page.
     */
    internal fun finishLive() {
        viewModel.stopPush()
        finish()
    }

    /**
     * Stops the push, hides the live UI and closes both dialogs before showing the end fragment.
     * Repeated calls only re-show an existing fragment, so page-show tracking fires once.
     * commitAllowingStateLoss lets this run from observers or dialog callbacks after state is
     * saved.
     */
    internal fun showLiveEndPage() {
        viewModel.stopPush()
        liveRootLayout.isGone = true
        shareDialog?.dismiss()
        dialog?.dismiss()
        val tag = "live_end_fragment"
        val f = supportFragmentManager.findFragmentByTag(tag)
        if (f?.isAdded == true) {
            if (!f.isVisible) {
                supportFragmentManager.beginTransaction().show(f).commitAllowingStateLoss()
            }
            return
        }
        val fragment = LiveEndFragment.newInstance(viewModel.getLiveId())
        supportFragmentManager.beginTransaction()
            .add(R.id.rootLayout, fragment, tag)
            .commitAllowingStateLoss()
        BiTracker.trackPageShow("live_end", "504", viewModel.getLiveId())
    }

    /**
     * The preview target is cleared with null before the push util is released.
     */
    override fun onDestroy() {
        startCountDownView?.stopAnimation()
        val pushUtil = viewModel.livePushUtil
        pushUtil.startPreview(null)
        pushUtil.release()
        super.onDestroy()
    }

    /**
     * Back closes the audio guide first. During a push it asks for confirmation. Otherwise it
     * leaves straight away.
     */
    override fun onBackPressed() {
        if (audioGuideLayout != null) {
            viewModel.onUserGuideClosed()
        } else if (viewModel.pushStarted) {
            showExitConfirm()
        } else {
            finishLive()
        }
    }

    /**
     * isSelected serves as a once-only flag on the view, so the countdown plays at most once.
     * loops = 1 plays the asset a single time. onFinished starts the push and reveals the live UI.
     */
    internal fun startCountDown() {
        val countdownView = startCountDownView ?: return
        if (countdownView.isSelected) return
        countdownView.isSelected = true
        countdownView.setCallback(object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
                viewModel.startPush()
                onPushStarted()
                countdownView.stopAnimation()
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        })
        countdownView.loops = 1
        countdownView.load("svga/record_countdown.svga", true, null)
    }

    /**
     * Fades the live UI in over 200 ms. Removing the prepare layout from its parent makes later
     * livePrepareLayout lookups return null, which onResume relies on.
     */
    @Suppress("PLUGIN_WARNING")
    internal fun onPushStarted() {
        liveRootLayout.visibility = View.VISIBLE
        liveRootLayout.alpha = 0f
        liveRootLayout.animate().alpha(1f).setDuration(200).start()
        (livePrepareLayout?.parent as? ViewGroup)?.removeView(livePrepareLayout)
        Logger.info("LivePusherActivity", "push started")
    }

    /**
     * False removes the inflated guide if present. True inflates the stub only while it still
     * exists, so the guide is inflated at most once. Tapping the guide reports it closed to the
     * viewModel.
     */
    internal fun showAudioGuide(show: Boolean) {
        if (!show) {
            (audioGuideLayout?.parent as? ViewGroup)?.removeView(audioGuideLayout)
            return
        }
        if (findViewById<ViewStub>(R.id.audioGuideViewStub) != null) {
            findViewById<ViewStub>(R.id.audioGuideViewStub)?.let {
                it.isVisible = true
            }
            audioGuideLayout?.setOnClickListener {
                viewModel.onUserGuideClosed()
            }
        }
    }

    /**
     * The first call inflates the panel, wires its listeners and copies the current mic, BGM and
     * pitch values from LivePushUtil. Later calls just show it again.
     */
    private fun showBgmConfig() {
        if (findViewById<ViewStub>(R.id.bgmVolumeConfigViewSub) != null) {
            findViewById<ViewStub>(R.id.bgmVolumeConfigViewSub).visibility = View.VISIBLE
            findViewById<BgmVolumeConfigView>(R.id.bgmVolumeConfigView)?.let {
                it.setOnTabChangeListener(MusicTabSelectReporter(this))
                it.onMicVolumeChangeListener = OriginalVoiceVolumeListener(this)
                it.onBgmVolumeChangeListener = BgmVoiceVolumeListener(this)
                it.onBgmPitchChangeListener = InflectionVoiceVolumeListener(this)
                it.onBgmListScroll = {
                    viewModel.bgmList.loadMore()
                }
                it.onBgmSelectListener = { bgm ->
                    bgm?.let(BgmSelectHandler(this))
                }
                it.selectedBgm = LiveHostRoomViewModel.getBackgroundMusic()
                viewModel.bgmList._listData.value?.data?.apply {
                    it.setBgmList(this)
                }
                it.setMicVolume(LivePushUtil.getMicVolume())
                it.setBgmPtch(LivePushUtil.getBgmPitch())
                it.setBgmVolume(LivePushUtil.getBgmVolume())
            }
        }
        // Every open with fewer than two loaded items requests another page, even when the panel
        // was already inflated.
        if (viewModel.bgmList.items.size < 2) {
            viewModel.bgmList.loadMore()
        }
        showConfigPanel(bgmVolumeConfigView)
    }

    /**
     * Listeners and selectedFilterIndex, taken from LivePushUtil.getRetryCount(), are set only at
     * inflation. Beauty and white levels are refreshed on every open.
     */
    private fun showFilterBeautyConfig() {
        when {
            findViewById<ViewStub>(R.id.filterBeautyConfigViewStub) != null -> {
                findViewById<ViewStub>(R.id.filterBeautyConfigViewStub).visibility = View.VISIBLE
                findViewById<FilterBeautyConfigView>(R.id.filterBeautyConfigView).also {
                    it.onConfigChangeListener = BeautyLevelListener(this)
                    it.onFilterSelectedListener = FilterSelectListener(this)
                    it.selectedFilterIndex = LivePushUtil.getRetryCount()
                    it.setOnTabChangeListener(PrettifyTabSelectReporter(this))
                }
            }
        }
        findViewById<FilterBeautyConfigView>(R.id.filterBeautyConfigView)?.run {
            setLevels(LivePushUtil.getBeautyLevel(), LivePushUtil.getWhiteLevel())
        }
        showConfigPanel(filterBeautyConfigView)
    }

    /**
     * On inflation the panel is set non-editable and seeded with the current background and any
     * loaded image list.
     */
    private fun showBgImageConfig() {
        BiTracker.trackPageClickWithExtra(viewModel.getReportScreen(), viewModel.getReportType(), "background")
        when {
            findViewById<ViewStub>(R.id.bgImageConfigViewStub) != null -> {
                findViewById<ViewStub>(R.id.bgImageConfigViewStub).visibility = View.VISIBLE
                findViewById<BGImageConfigView>(R.id.bgImageConfigView).also {
                    it.editable = false
                    it.onSelectListener = BgImageSelectListener(this, "bgImageConfig")
                    it.currentBgImage = viewModel.bgImageLiveData.value
                    viewModel.bgImageViewModel.bgImages.value?.apply {
                        it.imageList = this
                    }
                }
            }
        }
        // Images are reloaded only when the throttle reports the last load is outside its
        // interval, so rapid reopening reuses the list.
        viewModel.bgImageViewModel.apply {
            if (!throttle.isWithinInterval()) {
                loadBgImages("")
            }
        }
        showConfigPanel(bgImageConfigView)
        BiUtil.trackShowOrPopDisplay("popdisplay_035", this, "bgImageConfig", value = *arrayOf(viewModel.getLiveId()))
    }

    /**
     * Returns silently when there is no LiveInfo or when buildLiveShare yields null. The
     * interceptor returns false for every call. A successful share is tracked with a null result.
     */
    private fun showShareDialog() {
        val liveInfo = viewModel.liveInfo ?: return
        BiTracker.trackPageClickWithExtra(viewModel.getReportScreen(), viewModel.getReportType(), "share_channel")
        if (shareDialog == null) {
            shareDialog = ShareDialog(this).setOnSuccess {
                trackShareEvent(null)
            }.setOnFail {
                trackShareEvent("fail")
            }.setOnCancel {
                trackShareEvent("cancel")
            }.apply {
                interceptor = { _, _ ->
                    false
                }
            }
        }
        ShareDialog.showWithData(shareDialog!!, LiveShareHelper.buildLiveShare(liveInfo) ?: return)
    }

    /**
     * The item listener is attached once at inflation. The selected voice type is re-read from
     * LivePushUtil on every open.
     */
    private fun showVoiceChangerConfig() {
        when {
            findViewById<ViewStub>(R.id.voiceChangerConfigViewStub) != null -> {
                findViewById<ViewStub>(R.id.voiceChangerConfigViewStub).visibility = View.VISIBLE
                findViewById<VoiceChangerConfigView>(R.id.voiceChangerConfigView)?.run {
                    onItemClickListener = { voiceType ->
                        viewModel.livePushUtil.setVoiceChangerType(voiceType)
                    }
                }
            }
        }
        findViewById<VoiceChangerConfigView>(R.id.voiceChangerConfigView).selectedType =
            LivePushUtil.getVoiceChangerType()
        showConfigPanel(voiceChangerConfigView)
    }

    // 直播主题
    private fun showThemeEffectConfig() {
        // The same pop name is passed to every listener and reporter and to display tracking, so
        // they share one label.
        val popName = "themeConfig"
        when {
            findViewById<ViewStub>(R.id.themeEffectConfigViewStub) != null -> {
                findViewById<ViewStub>(R.id.themeEffectConfigViewStub).visibility = View.VISIBLE
                findViewById<ThemeEffectConfigView>(R.id.themeEffectConfigView).apply {
                    // The effect tab is moved to the front when it is not already first
                    val firstTab = getAllTabs().getOrNull(0)
                    if (firstTab != null && firstTab.title != resources.getString(R.string.live_theme_config_tab_effect)) {
                        val tabs = getAllTabs()
                        // The condition reduces to at least two tabs. After the swap, existing tab
                        // views are reused by index: their tag and text are rewritten, missing
                        // ones are created, and views past the tab count are removed.
                        if (tabs.size > 0 && 1 < tabs.size) {
                            Collections.swap(tabs, 0, 1)
                            tabs.forEachIndexed { index, configTab ->
                                val childViewAt = tabContainer.getChildAt(index)
                                if (childViewAt == null) {
                                    tabContainer.addView(createTabView(configTab, tabContainer))
                                } else {
                                    childViewAt.tag = configTab
                                    (childViewAt as? TextView)?.text = configTab.title
                                }
                            }
                            tabContainer.run {
                                val childCount = childCount
                                if (childCount > tabs.size) {
                                    (tabs.size until childCount).forEach { removeViewAt(it) }
                                }
                            }
                            when (currentIndex) {
                                0 -> setCurrentItem(1)
                                1 -> setCurrentItem(0)
                            }
                        }
                    }
                    // Regardless of the earlier index juggling, the panel opens on index 0.
                    setCurrentItem(0)

                    onThemeSelectListener = ThemeEffectBgListener(this, this@LiveHostActivity, popName)
                    onEffectSelectListener = ThemeEffectSendListener(this, this@LiveHostActivity, popName)
                    selectedTheme = viewModel.themeLiveData.value
                    viewModel.themeViewModel.themes.value?.run {
                        setThemeData(this)
                    }
                    viewModel.themeViewModel.effects.value?.run {
                        findViewById<ThemeEffectConfigView>(R.id.themeEffectConfigView)?.setEffectList(
                            this
                        )

                    }
                    onEffectShowListener = ThemeEffectShowReporter(this@LiveHostActivity, popName)
                    onThemeShowListener = ThemeSelectReporter(this@LiveHostActivity, popName)
                    setOnTabChangeListener(TabClickReporter(this@LiveHostActivity, popName))
                }
            }
        }
        // Themes are requested on every open, not only at inflation. Host and non-host then report
        // different display events.
        viewModel.themeViewModel.loadThemes()
        showConfigPanel(themeEffectConfigView)
        if (viewModel.isHost) {
            BiUtil.trackShowOrPopDisplay("popdisplay_028", this, popName, value = *arrayOf(viewModel.getLiveId()))
        } else {
            BiUtil.trackShowOrPopDisplay("popdisplay_034", this, popName, value = *arrayOf(viewModel.getLiveId()))
        }
    }

    /**
     * Host and non-host use different share events. A null result, meaning success, is sent as an
     * empty string.
     */
    internal fun trackShareEvent(result: String?) {
        val event = if (viewModel.isHost) {
            "share_008"
        } else {
            "share_009"
        }
        BiUtil.trackShare(event, result ?: "", viewModel.getLiveType(), viewModel.getLiveId(), pageObj = this)
    }

    companion object
}
