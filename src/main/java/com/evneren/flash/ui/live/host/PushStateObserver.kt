/*
 * Maps push states to actions on the host activity. State 0 is only logged, 1 starts the
 * countdown, 2 reports that pushing started, -1 shows a fatal error and -2 opens the end page.
 * Other values and null are ignored.
 */
package com.evneren.flash.ui.live.host

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import cn.almenex.common.utils.Logger
import com.evneren.flash.R
import com.evneren.flash.dialog.FlashAlertDialog

/**
 * 推流状态观察者
 */
internal class PushStateObserver(private val activity: LiveHostActivity) : Observer<Int> {
    override fun onChanged(pushState: Int?) {
        when (pushState) {
            0 -> Logger.debug("LivePusherActivity", "push stoped")
            1 -> activity.startCountDown()
            2 -> activity.onPushStarted()
            -1 -> {
                // 出错时移除准备界面并提示退出
                val previewView = activity.findViewById<FrameLayout>(R.id.livePrepareLayout)
                val rootView = previewView?.parent
                // The prepare layout is removed only when it is found and its parent is a
                // ViewGroup, otherwise removal is skipped.
                if (rootView is ViewGroup) {
                    rootView.removeView(activity.findViewById(R.id.livePrepareLayout))
                }
                // The dialog cannot be cancelled, so leaving goes through the exit button's
                // finishLive callback.
                FlashAlertDialog.showMessage(activity, "出现错误，不能继续直播", buttonText = "退出", callback = { activity.finishLive() }).setCancelable(false)
                Logger.debug("LivePusherActivity", "push error")
            }
            -2 -> activity.showLiveEndPage()
        }
    }
}
