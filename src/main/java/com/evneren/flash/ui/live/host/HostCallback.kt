/*
 * Callbacks through which a live host receives status, progress, cover image, count and
 * end-of-live notifications.
 */
package com.evneren.flash.ui.live.host

import android.graphics.Bitmap

interface HostCallback {
    fun onStatusChanged(status: Int)
    fun onProgressChanged(progress: Int)
    fun onCoverLoaded(bitmap: Bitmap)
    fun onCountChanged(count: Int)
    fun onLiveEnded()

    companion object Companion
}
