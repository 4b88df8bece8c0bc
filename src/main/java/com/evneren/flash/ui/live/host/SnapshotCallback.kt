/*
 * Adapts a Kotlin lambda to the pusher's snapshot listener, passing the possibly null bitmap
 * through unchanged.
 */
package com.evneren.flash.ui.live.host

import android.graphics.Bitmap
import com.tencent.rtmp.TXLivePusher

internal class SnapshotCallback(private val callback: (bitmap: Bitmap?) -> Unit) : TXLivePusher.ITXSnapshotListener {
    override fun onSnapshot(bitmap: Bitmap?) {
        callback(bitmap)
    }
}
