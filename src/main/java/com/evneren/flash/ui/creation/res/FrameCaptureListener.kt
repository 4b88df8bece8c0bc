package com.evneren.flash.ui.creation.res

import android.util.Log
import com.qiniu.pili.droid.shortvideo.PLCaptureFrameListener
import com.qiniu.pili.droid.shortvideo.PLVideoFrame
import java.io.FileNotFoundException
import java.io.IOException

internal class FrameCaptureListener(private val fragment: TakeVideoFragment) : PLCaptureFrameListener {
    /**
     * A null frame is logged and dropped with no user feedback.
     */
    override fun onFrameCaptured(bitmap: PLVideoFrame?) {
        if (bitmap == null) {
            Log.e("TakeVideoFragment", "capture frame failed")
            return
        }
        Log.i("TakeVideoFragment","captured frame width: " + bitmap.width + " height: " + bitmap.height + " timestamp: " + bitmap.timestampMs)
        // Errors while importing the bitmap are only printed, so a failed photo leaves the UI
        // unchanged.
        try {
            fragment.viewModel.importBitmap(fragment.requireContext(), bitmap.toBitmap())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
