/*
 * One startup step, given the app, process name and main-process flag.
 */
package com.cyvario.app.init

import android.app.Application

interface AppInitializer {
    fun initialize(app: Application, processName: String, isMainProcess: Boolean)
}
