/*
 * When a new live room's info arrives, returns the switch layout to rest and rebinds the activity
 * to that room. It updates the intent extras, the gift room id, the recharge tip text and the
 * comment input.
 */
package com.evneren.flash.ui.live.guest

import com.evneren.flash.R
import com.evneren.flash.model.live.LiveInfo
import com.evneren.flash.ui.live.host.view.LiveSwitchLayout
import androidx.lifecycle.Observer

internal class LiveInfoObserver(private val activity: LiveGuestActivity) : Observer<LiveInfo> {
    override fun onChanged(t: LiveInfo) {
        val info = t
        val switchLayout = activity.findViewById<LiveSwitchLayout>(R.id.liveSwithLayout)
        // While a scroll animator exists, snapping back is handed to a listener on that animator
        // instead of being done at once.
        if (switchLayout.scrollAnimator != null) {
            switchLayout.scrollAnimator?.addListener(LiveSwitchLayout.SnapBackListener(switchLayout))
        } else {
            switchLayout.snapBack()
        }
        activity.intent.putExtra("liveId", info.liveId)
        activity.intent.data = null
        // A null liveId becomes an empty room id for the gift view model.
        val roomId = info.liveId ?: ""
        activity.giftViewModel.setRoomId(roomId)
        // The tip text depends on whether the room is a video live or a voice live.
        activity.chargeViewModel.tipText = if (info.isVideoLive()) "live_video" else "live_voice"
        activity.readDialog?.clearInput()
    }
}
