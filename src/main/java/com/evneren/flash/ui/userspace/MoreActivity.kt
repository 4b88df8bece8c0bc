/*
 * Drives a settings-style "more" screen. Each item's click is wired to navigation, an analytics
 * click event, cache clearing, an upgrade check or a confirmed logout. The cache size is computed
 * on the io scheduler and computed again after every clear. Anchor-apply and feedback status are
 * fetched on every resume to fill in item descriptions and red dots, and the feedback status is
 * kept for the feedback click. An upgrade listener, registered from onStart to onStop, updates the
 * upgrade item's description. Every Rx chain is bound to the activity lifecycle through
 * AutoDispose.
 */
package com.evneren.flash.ui.userspace

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cyvario.app.base.InjectableActivity
import com.evneren.flash.R
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.config.AppRouter
import com.evneren.flash.config.UpgradeListenerHub
import com.evneren.flash.data.repository.FeedbackRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.dialog.FlashAlertDialog
import com.evneren.flash.model.FeedbackStatus
import com.evneren.flash.model.live.AnchorApplyInfo
import com.evneren.flash.ui.claim.ClaimRecordActivity
import com.evneren.flash.ui.userspace.view.MoreItemView
import com.evneren.flash.utils.AppSettings
import com.evneren.flash.utils.UriDispatcher
import com.evneren.flash.utils.analytics.BiPage
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.ui.utils.ActivityUtils
import com.evneren.lib.core.app.AppInfo
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.f.NotchHelper
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.upgrade.UpgradeStateListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.FileFilter
import java.util.Locale

@BiPage(
    displayEvent = "disp_010",
    quitEvent = "quit_010"
)
class MoreActivity : InjectableActivity() {
    /**
     * Holds the running size computation, so that a new updateCacheSize call can cancel the
     * previous one.
     */
    private var clearCacheDisposable: Disposable? = null

    lateinit var userRepo: UserRepo

    lateinit var fileConfig: AppDirectories

    lateinit var feedbackRepo: FeedbackRepository
    /**
     * Stays null until loadFeedbackStatus succeeds, which is only attempted while logged in. Until
     * then, the feedback item opens the plain form.
     */
    private var feedbackStatus: FeedbackStatus? = null
    private val upgradeListener = object : UpgradeStateListener {
        override fun onUpgrading(p0: Boolean) {
            Logger.info("UpgradeStateListener", "onUpgrading:$p0")
            if (p0) {
                // While an upgrade is in progress, the item shows the current version name.
                // Otherwise it shows the up-to-date text.
                findViewById<MoreItemView>(R.id.itemUpgrade).desc = AppInfo.getVersionName()
                val upgradeInfo = Beta.getUpgradeInfo() ?: return
                if (upgradeInfo.updateType == 3) return
            } else {
                findViewById<MoreItemView>(R.id.itemUpgrade).desc = getString(R.string.desc_already_uptodate)
            }
        }

        override fun onUpgradeSuccess(p0: Boolean) {
            Logger.info("UpgradeStateListener", "onUpgradeSuccess:$p0")
        }

        override fun onUpgradeFailed(p0: Boolean) {
            Logger.info("UpgradeStateListener", "onUpgradeFailed:$p0")
        }

        override fun onDownloadCompleted(p0: Boolean) {
            Logger.info("UpgradeStateListener", "onDownloadCompleted:$p0")
        }

        override fun onUpgradeNoVersion(p0: Boolean) {
            Logger.info("UpgradeStateListener", "onUpgradeNoVersion:$p0")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotchHelper.enableNotch(window)
        ActivityUtils.setStatusBarDarkMode(this)
        setContentView(R.layout.activity_more)
        findViewById<MoreItemView>(R.id.itemClaim).setOnClickListener {
            AppRouter.startActivityAnimated(
                this, Intent(AppRouter.getContextOf(this), ClaimRecordActivity::class.java)
            )
            BiUtil.trackClick("click_106")
        }
        findViewById<MoreItemView>(R.id.itemClearCache).setOnClickListener {

            BiUtil.trackClick("click_108")
            // The deletion runs on the io scheduler, with the application as the single item. When
            // it finishes, the subscriber recomputes the displayed size on the main thread.
            Observable.just(application)
                .map(Function<Application, Any> {
                    AppSettings.clearCache(applicationContext)
                    // The filters delete each entry and keep nothing, so the cache folders themselves remain
                    fileConfig.cacheDir.listFiles(FileFilter {
                        it.deleteRecursively()
                        false
                    })
                    it.externalCacheDir?.listFiles(FileFilter {
                        it.deleteRecursively()
                        false
                    })
                    // A non-null value has to be emitted so that the subscriber runs; the value
                    // itself is ignored.
                    0
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumer { updateCacheSize() })
        }
        findViewById<MoreItemView>(R.id.itemShareApp).setOnClickListener {
            AppRouter.startAppShare(this)
            BiUtil.trackClick("click_112")
        }
        findViewById<MoreItemView>(R.id.itemFeedback).setOnClickListener {
            // Unread official replies open the reply page (the status's in-app address), else the form.
            val status = feedbackStatus
            if (status != null && status.unread != 0 && !status.jumpUrl.isNullOrBlank()) {
                UriDispatcher.handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse(status.jumpUrl)))
                UriDispatcher.dispatchPending(this)
            } else {
                AppRouter.startFeedback(this)
            }
            BiUtil.trackClick("click_110")
        }
        findViewById<MoreItemView>(R.id.itemUpgrade).setOnClickListener {
            Beta.checkUpgrade(true, false)
            BiUtil.trackClick("click_109")
        }
        findViewById<MoreItemView>(R.id.itemAbout).setOnClickListener {
            BiUtil.trackClick("click_113")
            AppRouter.startAbout(this)
        }
        // Sets the first description from the cached upgrade info, using the same rule the
        // listener applies. Non-null info whose type is not 3 shows the version name; anything
        // else shows the up-to-date text.
        val upgradeInfo = Beta.getUpgradeInfo()
        if (upgradeInfo != null && upgradeInfo.updateType != 3) {
            findViewById<MoreItemView>(R.id.itemUpgrade).desc = AppInfo.getVersionName()
        } else {
            findViewById<MoreItemView>(R.id.itemUpgrade)
                .desc = getString(R.string.desc_already_uptodate)
        }
        findViewById<TextView>(R.id.logoutButton).setOnClickListener {
            BiUtil.trackClick("click_114")
            // Logout happens only after confirmation. It then goes home and finishes this screen,
            // so Back cannot return to it.
            FlashAlertDialog.showConfirm(this, "确定要退出吗？", "确定", {
                userRepo.logout()
                AppRouter.startHome(this)
                finish()
            })
        }
        updateCacheSize()
        // This also runs in onResume, so on first display the request is made twice.
        loadAnchorApply()
    }

    private fun loadAnchorApply() {
        userRepo.getAnchorApplyInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(Consumer<AnchorApplyInfo> { info ->
                val itemAnchorApply =
                    this@MoreActivity.findViewById<MoreItemView?>(R.id.itemAnchorApply)
                // findViewById is read as nullable here; when no view is found, the result is
                // dropped.
                itemAnchorApply?.let {
                    // Status 1 shows the item, and any other status hides it. The texts, red dot
                    // and click handler are only set when it is shown.
                    itemAnchorApply.visibility =
                        if (info.status == 1) View.VISIBLE else View.GONE
                    if (info.status == 1) {
                        itemAnchorApply.desc = info.reviewStatusName
                        itemAnchorApply.title = info.title
                        itemAnchorApply.nextIconVisible = true
                        // The red dot is shown for any non-zero unread count.
                        itemAnchorApply.redDotVisible = info.unread != 0

                        itemAnchorApply.setOnClickListener {
                            BiUtil.trackClick("click_107")
                            // With a blank jumpUrl, a click is only tracked and nothing opens.
                            if (!info.jumpUrl.isNullOrBlank()) {
                                AppRouter.openWebView(this, info.jumpUrl!!)
                            }
                        }
                    }
                }
            }, Consumer<Throwable> { Logger.warn("MoreActivity", "anchor apply: ${it.message}") })
    }

    private fun loadFeedbackStatus() {
        feedbackRepo.getFeedbackStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(Consumer<FeedbackStatus> { status ->
                feedbackStatus = status
                // The status is stored above before the item is updated, so the click handler
                // immediately sees the same data that is shown.
                val itemFeedback = findViewById<MoreItemView>(R.id.itemFeedback)
                itemFeedback.desc = status.desc
                // The red dot follows unread in the same way as on the anchor-apply item: any
                // non-zero count shows it.
                itemFeedback.redDotVisible = status.unread != 0
            }, Consumer<Throwable> { Logger.warn("MoreActivity", "feedback status: ${it.message}") })
    }

    private fun updateCacheSize() {
        // Disposing the previous computation keeps an older, slower result from overwriting a
        // newer size.
        clearCacheDisposable?.dispose()
        clearCacheDisposable =
            Observable
                .just(0)
                .map(Function<Int, Long> {
                    (application.externalCacheDir?.let { (com.evneren.lib.core.file.FileUtils.getSize(it)) }
                        ?: 0L) + com.evneren.lib.core.file.FileUtils.getSize(fileConfig.cacheDir)
                })
                .map(FileSizeFormatter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumer<String> {
                    // The total is the external cache size (0 when there is none) plus the app
                    // cache folder's size, formatted by FileSizeFormatter.
                    findViewById<MoreItemView>(R.id.itemClearCache).desc = it
                })
    }

    /**
     * Divides by 1024 while the value is above 1024, stopping at "P", and prints the result with
     * no decimals. For example, 1536 becomes 1.5K and prints as "2K", while exactly 1024 stays
     * "1024B" because the test is strictly greater.
     */
    private object FileSizeFormatter : Function<Long, String> {
        override fun apply(size: Long): String {
            var fileSize = size
            val units = arrayOf("B", "K", "M", "G", "T", "P")
            var i = 0
            var s = fileSize.toFloat()
            // The second condition stops the index at the last unit, so sizes beyond P keep
            // growing in P instead of running past the array.
            while (s > 1024 && i < units.size - 1) {
                s /= 1024f
                i++
            }
            // Locale.ENGLISH keeps the digit formatting the same whatever the device locale.
            return String.format(Locale.ENGLISH, "%.0f%s", s, units[i])
        }
    }

    override fun onResume() {
        super.onResume()
        com.evneren.flash.utils.analytics.BiTracker.trackPageShow("personal_space_master_more", "301")
        loadAnchorApply()
        // Feedback status is only fetched when logged in; otherwise the last stored status and
        // item text stay as they are.
        if (userRepo.isLoggedIn()) loadFeedbackStatus()
    }

    override fun onStart() {
        // Adding the listener here and removing it in onStop means the listener is registered only
        // while the screen is started.
        UpgradeListenerHub.addListener(upgradeListener)
        super.onStart()
    }

    override fun onStop() {
        UpgradeListenerHub.removeListener(upgradeListener)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object
}
