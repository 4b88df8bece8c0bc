/*
 * Fills an initializer slot with an implementation that has no effect.
 */
package com.evneren.flash.config

import android.app.Application

/**
 * Initializer that does nothing.
 */
class NoOpAppInitializer : com.cyvario.app.init.AppInitializer {
    override fun initialize(app: Application, processName: String, isMainProcess: Boolean) {
    }
}
