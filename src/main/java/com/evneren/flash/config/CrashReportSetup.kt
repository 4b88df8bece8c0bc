package com.evneren.flash.config

import android.app.Application
import cn.almenex.common.utils.Logger

/**
 * Writes uncaught exceptions to the app log before the previous handler (the system's, or the
 * crash SDK's) gets them.
 */
object CrashReportSetup {
    @JvmStatic
    fun installCrashReporter(app: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Logger.errorWithThrowable("Crash", "uncaught in ${thread.name}", throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }
}
