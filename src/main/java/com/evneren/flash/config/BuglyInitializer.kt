/*
 * Sets up Bugly differently per process: the main process gets upgrade and hotfix handling, and
 * every other process gets only crash reporting. The Beta flags are set before either branch, so
 * they are in place before any init call. In the main process it saves the install channel, keeps
 * the Bugly user ID in step with profile changes and installs patch and upgrade listeners before
 * calling Bugly.init. Every process tags reports with the device ID and routes Logger errors to
 * Bugly.
 */
package com.evneren.flash.config

import android.app.Application
import android.os.Process
import cn.almenex.common.utils.Logger
import com.cyvario.app.init.AppInitializer
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.lib.core.app.DeviceInfo
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.interfaces.BetaPatchListener
import com.tencent.bugly.beta.upgrade.UpgradeListener
import com.tencent.bugly.crashreport.CrashReport

/**
 * bugly (主-热更程序, 子-崩溃处理)
 */
internal class BuglyInitializer(
        private val currentUser: UserProfileRepository,
        private val appPreference: AppPreferencesImpl
) : AppInitializer {
    override fun initialize(app: Application, processName: String, isMainProcess: Boolean) {
        // These flags are assigned in every process, before Bugly.init or initCrashReport runs.
        Beta.enableHotfix = true
        Beta.canAutoDownloadPatch = true
        Beta.canNotifyUserRestart = false

        Beta.canAutoPatch = true
        Beta.autoInit = true

        if (isMainProcess) {
            val channel = com.flavor.channel.reader.ChannelReader.getChannel(app)
            // A channel read as "bugly" leaves the saved channel unchanged; a null channel is
            // stored as "default".
            if (channel != "bugly") {
                appPreference.channel = channel ?: "default"
            }

            // Keeps the Bugly user ID following profile changes for as long as the subscription
            // lives; the subscription handle is not kept.
            currentUser.observeChanges(11).subscribe {
                Bugly.setUserId(app, it.userProfile.userId)
            }

            // Reads back the preference, so for a "bugly" channel the value saved earlier is used,
            // or "default" if none was saved.
            Bugly.setAppChannel(app, appPreference.channel ?: "default")

            Beta.betaPatchListener = object : BetaPatchListener {
                override fun onApplySuccess(patchName: String?) {
                    Logger.info("BuglyUpgradeTinker", "onApplySuccess:$patchName")
                }

                override fun onPatchReceived(patchName: String?) {
                    Logger.info("BuglyUpgradeTinker", "onPatchReceived:$patchName")
                }

                override fun onApplyFailure(errorCode: String?) {
                    Logger.info("BuglyUpgradeTinker", "onApplyFailure:$errorCode")
                }

                override fun onDownloadReceived(savedLength: Long, totalLength: Long) {
                }

                override fun onDownloadFailure(errorMsg: String?) {
                    Logger.info("BuglyUpgradeTinker", "onDownloadFailure:$errorMsg")
                }

                override fun onDownloadSuccess(msg: String?) {
                    // Records the download in the companion flag before logging.
                    markPatchDownloaded()
                    Logger.info("BuglyUpgradeTinker", "onDownloadSuccess:$msg")
                }

                override fun onPatchRollback() {
                    Logger.info("BuglyUpgradeTinker", "onPatchRollback")
                }
            }

            Beta.upgradeListener = UpgradeDialogListener
            Beta.upgradeStateListener = UpgradeListenerHub
            // Called after the listeners are assigned, so the upgrade and patch callbacks are
            // already attached.
            Bugly.init(app, "YOUR_BUGLY_APP_ID", false)
        } else {
            val strategy = CrashReport.UserStrategy(app)
            // Non-main processes only read the stored channel, which may be null if the main
            // process has not saved one yet.
            strategy.appChannel = appPreference.channel
            strategy.deviceID = DeviceInfo.getDeviceId2()
            CrashReport.initCrashReport(app, "YOUR_BUGLY_APP_ID", false, strategy)

            // Replaces the default handler, so uncaught exceptions in these processes go to
            // CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler)
        }

        // Runs in both branches, after the init call of each.
        Bugly.putUserData(app, "deviceId", DeviceInfo.getDeviceId2())

        // Every error handed to Logger is then posted to Bugly as a caught exception.
        Logger.errorHandler = ErrorReporter

    }

    /**
     * 把记录的异常上报到 Bugly
     */
    private object ErrorReporter : Logger.ErrorHandler {
        override fun handle(throwable: Throwable) {
            CrashReport.postCatchedException(throwable)
        }
    }

    /**
     * 收到升级信息时显示升级弹窗
     */
    private object UpgradeDialogListener : UpgradeListener {
        override fun onUpgrade(updateSource: Int, upgradeInfo: UpgradeInfo?, isManual: Boolean, isSilence: Boolean) {
            Logger.info("UpgradeListener", "upgradeInfo=$upgradeInfo")

            // A null upgrade info means there is nothing to show.
            if (upgradeInfo == null) {
                return
            }

            // Updates of type 3 get no dialog; every other type does.
            if (upgradeInfo.updateType != 3) {
                // versionCode is passed for two parameters in a row, and both button actions are
                // empty runnables.
                Beta.showUpgradeDialog(
                        upgradeInfo.title,
                        upgradeInfo.upgradeType,
                        upgradeInfo.newFeature,
                        upgradeInfo.publishTime,
                        upgradeInfo.versionCode,
                        upgradeInfo.versionCode,
                        upgradeInfo.versionName,
                        upgradeInfo.apkUrl,
                        upgradeInfo.fileSize,
                        upgradeInfo.apkMd5,
                        upgradeInfo.imageUrl,
                        upgradeInfo.updateType,
                        Beta.downloadListener,
                        Runnable { },
                        Runnable { },
                        true
                )
            }

        }
    }

    /**
     * 上报未捕获的异常后结束进程
     */
    private object CrashHandler : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, ex: Throwable) {
            // Reports the exception first, then kills its own process.
            CrashReport.postCatchedException(ex, thread)
            Process.killProcess(Process.myPid())
        }
    }

    companion object {
        /**
         * Written only by markPatchDownloaded; it stays false until a patch download succeeds in
         * this process.
         */
        private var patchDownloaded: Boolean = false

        fun markPatchDownloaded() {
            patchDownloaded = true
        }
    }

}
