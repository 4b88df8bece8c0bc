/*
 * Factory contract that hands out Downloader instances to callers needing downloads.
 */
package com.evneren.flash.data.upload

interface DownloaderProvider {
    fun create(): Downloader
}
