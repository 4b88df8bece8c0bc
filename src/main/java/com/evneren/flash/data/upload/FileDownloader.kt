/*
 * Downloads a URL into a sibling temporary file held under an exclusive file lock, then renames it
 * into place, so an existing destination file is never rewritten.
 */
package com.evneren.flash.data.upload

import cn.almenex.common.utils.IoUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.concurrent.Executors

internal class FileDownloader : Downloader {
    private val executor = Executors.newCachedThreadPool()

    @Throws(IOException::class)
    override fun download(url: String, destFile: File) {
        if (destFile.exists()) {
            return
        }
        destFile.delete()
        if (!destFile.parentFile.exists()) {
            destFile.parentFile.mkdirs()
        }
        val tmpFile = File(destFile.absolutePath + ".dltmp")
        // Append mode avoids wiping partial data before the lock is held; leaving use closes the
        // stream and so releases the lock, even on early return or exception.
        FileOutputStream(tmpFile, true).use { fileOutputStream ->
        val lock = fileOutputStream.channel.lock()
        // Rechecked under the lock because another holder may have finished and renamed the file
        // meanwhile.
        if (destFile.exists()) {
            return
        }
        fileOutputStream.channel.truncate(0)

        val urlObj = URL(url)
        val connection = urlObj.openConnection()
        connection.connectTimeout = 10000
        connection.readTimeout = 30000
        IoUtils.copyStream(connection.inputStream, fileOutputStream)
        tmpFile.renameTo(destFile)
        lock.release()
        }
    }
}
