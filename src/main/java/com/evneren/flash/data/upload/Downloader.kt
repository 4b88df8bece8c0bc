/*
 * Contract for fetching a URL's content into a given local file.
 */
package com.evneren.flash.data.upload

import java.io.File
import java.io.IOException

interface Downloader {

    @Throws(IOException::class)
    fun download(url: String, destFile: File)
}
