/*
 * Receives a frame captured by the short-video recorder and hands it as a bitmap to the fragment's
 * view model for import. A null frame is only logged. An IOException from the import is printed
 * and shown to the user as a toast. The fragment must still be attached, because the import calls
 * requireContext.
 */
package com.evneren.flash.ui.creation.res

import android.util.Log
import com.qiniu.pili.droid.shortvideo.PLCaptureFrameListener
import com.qiniu.pili.droid.shortvideo.PLVideoFrame
import com.evneren.lib.core.utils.ToastUtils
import java.io.IOException

internal class FrameCaptureListener(private val fragment: TakeVideoFragment) : PLCaptureFrameListener {
    override fun onFrameCaptured(bitmap: PLVideoFrame?) {
        if (bitmap == null) {
            Log.e("TakeVideoFragment", "capture frame failed")
            return
        }
        Log.i("TakeVideoFragment","captured frame width: " + bitmap.width + " height: " + bitmap.height + " timestamp: " + bitmap.timestampMs)
        // Errors while importing the bitmap are printed and reported to the user with a toast.
        try {
            fragment.viewModel.importBitmap(fragment.requireContext(), bitmap.toBitmap())
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtils.show("图片保存失败")
        }
    }
}
