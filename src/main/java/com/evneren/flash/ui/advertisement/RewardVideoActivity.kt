/*
 * Loads and plays one rewarded video ad, keeping state that must outlive a configuration change in
 * RewardVideoViewModel. onCreate requires the string extra and starts a load only when no ad is
 * cached. It then wires four LiveData streams: loading drives the state view, toastEvent shows a
 * message and closes, showDialogLiveData shows a first-time tip dialog, and adLiveData plays the
 * ad. An ad plays only once the load has finished and alreadyShown is true, and whichever of these
 * happens last pushes the ad. Closing the ad, cancelling the dialog or a failed load ends the
 * activity.
 */
package com.evneren.flash.ui.advertisement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.ui.base.BaseActivity
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.flash.widget.GlobalStateView
import com.evneren.flash.ui.misc.hide
import com.evneren.lib.core.utils.ToastUtils

@BiPage(displayEvent = "disp_026", quitEvent = "quit_026")
class RewardVideoActivity : BaseActivity() {

    private lateinit var viewModel: RewardVideoViewModel
    /**
     * Built on the first request to show the dialog and reused after that; it is dismissed in
     * onDestroy.
     */
    private var tipDialog: RewardVideoTipDialog? = null
    /**
     * Kept so the pending load can be disposed when the activity is destroyed.
     */
    private var loadDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, viewModelProviderFactory).get(RewardVideoViewModel::class.java)
        val extra = intent.getStringExtra(EXTRA)
        // The extra becomes the slot's media extra, so without it the screen closes at once.
        if (extra.isNullOrEmpty()) {
            ToastUtils.showToast("参数错误")
            finish()
            return
        }
        // A cached ad means the view model outlived an earlier instance of this activity, so no
        // second request is made.
        if (viewModel.currentAd == null) {
            viewModel.loadingLiveData.postValue(true)
            BiUtil.trackAdNoValue(null, "ad_011")
            // With retry(3) the source is subscribed up to four times; only when every attempt
            // fails does doOnError clear loading and raise toastEvent.
            val slot = AdSlot.Builder()
                    .setCodeId("YOUR_REWARD_VIDEO_CODE_ID") //广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(1) //请求广告数量
                    .setMediaExtra(extra)
                    .setExpressViewAcceptedSize(500f, 500f) //期望模板广告view的size
                    .setUserID(viewModel.adsRepo.currentUser.getUserProfile().userId) //用户id
                    .setOrientation(1) //期望视频的播放方向
                    .build()
            //加载广告，失败时通过toastEvent提示，成功后缓存广告
            loadDisposable = viewModel.adsRepo.rewardVideoSource(slot)
                    .retry(3L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(Consumer<Throwable> { throwable ->
                        Logger.errorWithThrowable("RewardVideoViewModel", "load ad failed", throwable)
                        // Runs on the main thread because of observeOn, so setValue can be used
                        // here.
                        viewModel.loadingLiveData.setValue(false)
                        // The toastEvent observer finishes the activity after showing this
                        // message.
                        viewModel.toastEvent.setValue("数据加载失败")
                        BiUtil.trackAd(null, "ad_012", arrayOf("fail"))
                    })
                    .subscribe(Consumer<TTRewardVideoAd> {
                        BiUtil.trackAd(null, "ad_012", arrayOf("success"))
                        viewModel.loadingLiveData.setValue(false)
                        // Cached so the dialog's confirm handler can play it if the user confirms
                        // after the load.
                        viewModel.currentAd = it
                        // If the user confirmed before the load finished, the ad plays now;
                        // otherwise the confirm handler pushes the cached ad later.
                        if (viewModel.alreadyShown) {
                            viewModel.adLiveData.setValue(it)
                        }
                    }, Consumer<Throwable> {
                        // Already logged and reported in doOnError.
                    })
        }
        // Observers are attached after setContentView so the loading observer can find the state
        // view.
        setContentView(R.layout.activity_reward_video)
        // Null is posted back after each play, so the let skips it and a re-attached observer does
        // not replay the ad.
        viewModel.adLiveData.observe(this) {
            it?.let { ad ->
                showRewardVideo(ad)
            }
        }
        viewModel.showDialogLiveData.observe(this) {
            if (it) {
                BiRules.trackEvent("show,lime_encourage_h5_lime_task_rewardadpop,,600,2005001")
                // The stored flag is set only when the dialog is first built, so on later launches
                // the view model's init skips the dialog.
                if (tipDialog == null) {
                    viewModel.rewardVideoHasShown = true
                    tipDialog = RewardVideoTipDialog(this).apply {
                        // Records consent and plays the ad if it is already loaded; if not, the
                        // load's success handler plays it because alreadyShown is now true.
                        onConfirm = {
                            BiRules.trackEvent("click,lime_encourage_h5_lime_task_rewardadpop,now,600,2005001")
                            viewModel.alreadyShown = true
                            viewModel.showDialogLiveData.setValue(false)
                            viewModel.currentAd?.let { ad ->
                                viewModel.adLiveData.setValue(ad)
                            }
                        }
                        // Because the dialog is not cancelable, this runs only from its negative
                        // button, and leaving abandons the ad.
                        setOnCancelListener {
                            BiRules.trackEvent("click,lime_encourage_h5_lime_task_rewardadpop,wait,600,2005001")
                            finish()
                        }
                    }
                    tipDialog!!.show()
                } else {
                    // If the flag becomes true again, the existing dialog is shown again instead
                    // of building a second one.
                    tipDialog?.show()
                }
            }
        }
        viewModel.toastEvent.observe(this) {
            ToastUtils.showToast(it)
            finish()
        }
        viewModel.loadingLiveData.observe(this) { loading ->
            if (loading) {
                findViewById<GlobalStateView>(R.id.globalStateView).showLoading()
            } else {
                findViewById<GlobalStateView?>(R.id.globalStateView)?.hide()
            }
        }
    }

    /**
     * The dialog is dismissed before super so its window does not outlive the activity, and the
     * load is disposed so its callbacks do not reach a finished screen.
     */
    override fun onDestroy() {
        tipDialog?.dismiss()
        loadDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Every exit, including those from the ad and dialog callbacks, uses no exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
    }

    private fun showRewardVideo(ad: TTRewardVideoAd) {
        // The listener is set before the ad is shown, so the show, click and close events are all
        // reported.
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                BiUtil.trackAdNoValue(this@RewardVideoActivity, "ad_013")
            }

            override fun onAdVideoBarClick() {
                // Reports the ad's interaction type, or 0 when no ad is cached.
                BiUtil.trackAd(this@RewardVideoActivity, "ad_014", arrayOf(viewModel.currentAd?.interactionType ?: 0))
            }

            // Closing the ad ends the screen; the completion, error, reward and skip callbacks do
            // nothing.
            override fun onAdClose() {
                BiRules.trackEvent("click,reward_ad,shut,602,2005001001")
                finish()
            }

            override fun onVideoComplete() {

            }

            override fun onVideoError() {
            }

            override fun onRewardVerify(valid: Boolean, rewardAmount: Int, rewardName: String?) {

            }

            override fun onSkippedVideo() {

            }
        })
        ad.showRewardVideoAd(this)
        // Cleared with postValue so the observer receives null and the ad is not played again when
        // observers re-attach.
        viewModel.adLiveData.postValue(null)
    }

    /**
     * The caller's string becomes the ad's media extra, and the previous screen's transition is
     * suppressed.
     */
    companion object Launcher {
        const val EXTRA = "extra"
        fun start(context: Context,extra:String){
            val intent = Intent(context,RewardVideoActivity::class.java).apply {
                putExtra(EXTRA,extra)
            }
            AppRouter.startActivityAnimated(context,intent,
                previousAnimId = R.anim.no_anim)
        }
    }
}
