/*
 * Provider whose create() returns a new FileDownloader on every call.
 */
package com.evneren.flash.data.upload

class DownloaderFactory : DownloaderProvider {
    override fun create(): Downloader {
        return FileDownloader()
    }
}
