/*
 * When the SVGA animation finishes while the activity is resumed and not finishing, it rebinds the
 * video view, releases the push utility and detaches itself from the view.
 */
package com.evneren.flash.ui.live.host

import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGACallback

/**
 * SVGA 动画回调，播放结束后刷新视图并释放，然后移除回调
 */
internal class SvgaPlayCallback(private val activity: LiveHostActivity, private val view: SVGAImageView) : SVGACallback {
    override fun onStep(frame: Double) {}
    override fun onFinished() {
        if (activity.isFinishing) return
        if (!activity.resumed) return
        activity.bindVideoView()
        activity.viewModel.livePushUtil.release()
        view.callback = null
    }
}
