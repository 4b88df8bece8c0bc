/*
 * Gives the app its storage directories: private ones under filesDir, plus one public folder under
 * DCIM, each resolved the first time it is read. Every folder except fileDir and cacheDir is
 * created if missing on that first read, and later reads return the cached File. The app reference
 * is set only by initialize in the main process, so any directory read before that, or in another
 * process, throws UninitializedPropertyAccessException.
 */
package com.evneren.flash.config

import android.app.Application
import android.os.Environment
import com.cyvario.app.init.AppInitializer
import java.io.File

class AppDirectories : AppInitializer {

    private lateinit var app: Application

    private val fileDirLazy = lazy { app.filesDir }
    private val cacheDirLazy = lazy { app.cacheDir }
    private val videoDirLazy = lazy {
        File(app.filesDir, "video").also {
            if (!it.exists()) it.mkdirs()
        }
    }
    /**
     * photoDir and configDir expose the Lazy itself, so callers read .value, unlike the other
     * directories, which have File getters.
     */
    val photoDir = lazy {
        File(app.filesDir, "photo").also {
            if (!it.exists()) it.mkdirs()
        }
    }
    /**
     * Only the first read in each instance clears temp, so leftovers from an earlier run are
     * removed; later reads return the same File without clearing it.
     */
    private val tempDirLazy = lazy {
        File(app.filesDir, "temp").also {
            it.deleteRecursively()
            if (!it.exists()) it.mkdirs()
        }
    }
    val configDir = lazy {
        File(app.filesDir, "config").also {
            if (!it.exists()) it.mkdirs()
        }
    }
    private val workDirLazy = lazy {
        File(app.filesDir, "works").also {
            if (!it.exists()) it.mkdirs()
        }
    }
    private val dubGameDirLazy = lazy {
        File(app.filesDir, "dub_game").also {
            if (!it.exists()) it.mkdirs()
        }
    }

    /**
     * Resolved against the shared public DCIM root, not app-private storage.
     */
    private val dcimLazy = lazy {
        val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // An existing folder under the old name is moved to the current one
        val old = File(root, "NorthwindStudio")
        val new = File(root, "ChuYingApp")
        // When renameTo returns false, the old folder stays, and a new empty folder is created
        // under the new name.
        if (old.exists()) old.renameTo(new)
        if (!new.exists()) new.mkdirs()
        new
    }

    val fileDir: File
        get() = fileDirLazy.value

    val cacheDir: File
        get() = cacheDirLazy.value

    val videoDir: File
        get() = videoDirLazy.value

    val tempDir: File
        get() = tempDirLazy.value

    val workDir: File
        get() = workDirLazy.value

    val dubGameDir: File
        get() = dubGameDirLazy.value

    val dcim: File
        get() = dcimLazy.value

    override fun initialize(app: Application, processName: String, isMainProcess: Boolean) {
        if (isMainProcess) {
            this.app = app
        }
    }
}
