/*
 * Sets the pull tips and scroll permissions of the live switch layout from one Boolean. True shows
 * the switch prompts and allows scrolling both ways. False shows the no-more-live message on both
 * tips and blocks both directions.
 */
package com.evneren.flash.ui.live.guest

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.ui.live.host.view.LiveSwitchLayout

internal class SwitchTipObserver(private val activity: LiveGuestActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        val toSwitch = t

        if (toSwitch) {
            activity.findViewById<TextView>(R.id.toNextLiveTipView).text = activity.getString(R.string.msg_push_switch_live)
            activity.findViewById<TextView>(R.id.toPrevLiveTipView).text = activity.getString(R.string.pull_switch_live)
        } else {
            activity.findViewById<TextView>(R.id.toNextLiveTipView).text = activity.getString(R.string.msg_no_more_live)
            activity.findViewById<TextView>(R.id.toPrevLiveTipView).text = activity.getString(R.string.msg_no_more_live)
        }
        // One flag governs both directions, so next and previous can never be enabled separately
        // here.
        activity.findViewById<LiveSwitchLayout>(R.id.liveSwithLayout).canScrollToNext = toSwitch
        activity.findViewById<LiveSwitchLayout>(R.id.liveSwithLayout).canScrollToPrev = toSwitch
    }
}
