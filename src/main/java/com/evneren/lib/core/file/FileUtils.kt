package com.evneren.lib.core.file

import java.io.File

/**
 * File helpers of the core library.
 */
object FileUtils {

    /** The bytes a file takes, or the sum over every file under a folder; 0 when it is missing. */
    @JvmStatic
    fun getSize(file: File): Long {
        if (!file.exists()) return 0L
        if (file.isFile) return file.length()
        return file.listFiles()?.sumByLong { getSize(it) } ?: 0L
    }

    private inline fun Array<File>.sumByLong(selector: (File) -> Long): Long {
        var sum = 0L
        for (f in this) sum += selector(f)
        return sum
    }
}
