/*
 * Shows the view model's volumeTip for each reported value below 10: 9 shows it, 10 does not.
 */
package com.evneren.flash.ui.live.host

internal class LowVolumeHandler(private val activity: LiveHostActivity) : (Int) -> Unit {
    //低音量提示
    override fun invoke(p1: Int) {
        if (p1 < 10) {
            activity.viewModel.volumeTip.show()
        }
    }
}
