package com.fenvezo.player.util

import android.net.Uri
import java.io.File

object ServerDirs {
    @JvmStatic
    fun getFileNameFromUrl(url: String): String {
        val uri = Uri.parse(url)
        return uri.lastPathSegment ?: ""
    }

    /**
     * Creates missing parent directories only. The returned file itself may not exist yet.
     */
    @JvmStatic
    fun ensureFile(parent: File, name: String): File {
        val file = File(parent, name)

        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }

        return file
    }

    @JvmStatic
    lateinit var serverDir: File

    @JvmStatic
    lateinit var serverPublicDir: File

    /**
     * Where block files are kept; read by BlockData.getLocalFileDir as a static field.
     */
    lateinit var blockDir: File
}
