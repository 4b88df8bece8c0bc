/*
 * On a video player error, logs the code and url and posts them to the crash reporter as a caught
 * exception. It also hides stateView if the view still exists, then returns false.
 */
package com.evneren.flash.ui.read.old

import android.util.Log
import com.evneren.flash.R
import com.evneren.flash.widget.GlobalStateView
import com.pili.pldroid.player.PLOnErrorListener
import com.tencent.bugly.crashreport.CrashReport

class VideoErrorListener(val fragment: OldReadFragment, val url: String) : PLOnErrorListener {
    override fun onError(code: Int): Boolean {
        Log.e("ReadFragment", "showVideo:$url, $code")
        CrashReport.postCatchedException(
            RuntimeException("视频播放失败：code=$code, url=$url")
        )
        fragment.view?.findViewById<GlobalStateView>(R.id.stateView)?.hide()
        return false
    }
}
