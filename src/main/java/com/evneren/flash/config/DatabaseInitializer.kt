/*
 * Sets up the emoji and dub-game databases, only in the main process.
 */
package com.evneren.flash.config

import android.app.Application
import com.evneren.flash.data.dao.DubGameDatabase
import com.evneren.flash.data.dao.EmojiDatabase

class DatabaseInitializer : com.cyvario.app.init.AppInitializer {
    override fun initialize(app: Application, processName: String, isMainProcess: Boolean) {
        if (isMainProcess) {
            EmojiDatabase.init(app)
            DubGameDatabase.init(app)
        }
    }
}
