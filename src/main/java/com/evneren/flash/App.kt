/*
 * Application class that prepares the runtime in two phases. attachBaseContext installs MultiDex,
 * the Bugly Tinker hook and JLibrary. onCreate then looks up the current process name, stores the
 * start time, a main-process flag and the name in AppState, and passes them to the composite
 * initializer. Main-process-only work is gated on the process name equalling the package name.
 */
package com.evneren.flash

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.util.Log
import androidx.multidex.MultiDex
import com.bun.miitmdid.core.JLibrary
import com.cyvario.app.init.CompositeAppInitializer
import com.evneren.flash.config.AppState
import com.evneren.flash.di.DaggerAppComponent
import com.evneren.flash.utils.DebugLog
import com.tencent.bugly.beta.Beta
import dagger.android.AndroidInjector
import dagger.android.support.DaggerApplication

class App : DaggerApplication() {

    /** 初始化管理器 */
    lateinit var manager: CompositeAppInitializer

    /**
     * Set when the instance is constructed, which comes before attachBaseContext and onCreate, so
     * the logged launch time covers both.
     */
    private var applicationStartTime: Long = SystemClock.elapsedRealtime()

    override fun onCreate() {
        super.onCreate()
        // Null when no running process has this pid; it is then passed on as an empty string and
        // counted as a non-main process.
        val processName = getAppName(Process.myPid())
        // Secondary processes are named like package:suffix, so only the main process matches
        // packageName exactly.
        val mainProcess = processName != null && processName == packageName

        if (mainProcess) {
            DebugLog.log("App.onCreate")
        }
        AppState.timeOffset = applicationStartTime
        AppState.enabled = mainProcess
        AppState.sessionId = processName

        // 运行期初始化
        manager.initialize(this, processName ?: "", mainProcess)

        if (mainProcess) {
            DebugLog
        }

        Log.d(TAG, "onCreate launch time=${SystemClock.elapsedRealtime() - applicationStartTime} ms")
    }

    /**
     * Scans the running processes for the given pid and returns that process's name, or null when
     * none matches.
     */
    private fun getAppName(pID: Int): String? {
        var processName: String? = null
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val l = am.runningAppProcesses
        val i = l.iterator()
        while (i.hasNext()) {
            val info = i.next() as ActivityManager.RunningAppProcessInfo
            try {
                if (info.pid == pID) {
                    processName = info.processName
                    return processName
                }
            } catch (e: Exception) {
            }
        }
        return processName
    }

    public override fun applicationInjector(): AndroidInjector<out DaggerApplication?> {
        return DaggerAppComponent.builder().create(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs first so that classes in secondary dex files can be loaded by the startup code that
        // follows.
        MultiDex.install(this)

        Beta.installTinker()

        try {
            // JLibrary is initialised only on API 24 and up, and any exception is logged rather
            // than stopping startup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                JLibrary.InitEntry(base)
            }
        } catch (e: Exception) {
            Log.e(TAG, "attachBaseContext", e)
        }
    }

    companion object {
        private const val TAG = "App"
    }
}
