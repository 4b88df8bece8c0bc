/*
 * Defers work on the thread's message queue until that queue first goes idle, or until 5000 ms
 * later, whichever comes first. init sets up the share SDKs and the network monitor this way at
 * most once per process. runLazily schedules any block the same way, and runDelayed only waits
 * 5000 ms.
 */
package com.evneren.flash.config

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.almenex.common.network.NetworkMonitor

object LazyInitializer {
    private var isInit = false
    /**
     * Handler() binds to the looper of the thread that first touches this object, so callers are
     * expected to be on the main thread.
     */
    private val mainHandler = Handler()

    fun init(app: Application) {
        if (isInit) {
            return
        }
        isInit = true
        scheduleIdleInit {

            // 初始化各个第三方分享
            ShareConfigurator.initShareSdks(app)
            NetworkMonitor.init(app)
        }
    }

    fun runLazily(function: () -> Unit) {
        scheduleIdleInit(function)
    }

    // 关键方法，使用
    // MessageQueue 的队列空闲时机，执行第三方初始化
    // 或 5 秒超时触发
    private fun scheduleIdleInit(function: () -> Unit) {
        // hasInit makes the block run exactly once: whichever of the idle callback or the delayed
        // post fires first runs it, and the other finds the flag set.
        var hasInit = false
        val runnable = Runnable {
            if (!hasInit) {
                hasInit = true
                Log.d("LazyInitializer", "lazyRun:${function.hashCode()}")
                function()
            }
        }
        Looper.myQueue().addIdleHandler {
            mainHandler.removeCallbacks(runnable)
            runnable.run()
            // Returning false removes this idle handler after its first call.
            false
        }
        mainHandler.postDelayed(runnable, 5000)
    }

    fun runDelayed(function: () -> Unit) {
        mainHandler.postDelayed(InvokeRunnable(function), 5000)
    }

}
