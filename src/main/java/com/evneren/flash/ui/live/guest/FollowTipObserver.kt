/*
 * Shows or hides followTipView from a Boolean LiveData and schedules a position check that keeps
 * the tip's right edge within limitX. It also logs two analytics events each time the tip is
 * shown.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.utils.analytics.BiRules
import com.evneren.flash.utils.analytics.BiUtil

internal class FollowTipObserver(
    val activity: LiveGuestActivity,
    val limitX: Int
) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        val followTip = t

        // The position check is posted rather than run at once, so it reads the view's right edge
        // later on the UI thread; it is posted on hide as well as show.
        activity.findViewById<ImageView>(R.id.followTipView).visibility = if (followTip) View.VISIBLE else View.GONE
        // 并且检测控件位置
        activity.findViewById<ImageView>(R.id.followTipView).post(FollowTipPositionRunnable(this))

        // Both events fire on every true emission, so repeated true values are logged repeatedly.
        if (followTip) {
            BiRules.trackEvent("show,live_room_audience_followguide,,500")
            BiUtil.trackShowOrPopDisplay("popdisp_008", activity,
                "follow_tip", value = *arrayOf(activity.viewModel.liveId, activity.viewModel.liveType))
        }
    }
}
