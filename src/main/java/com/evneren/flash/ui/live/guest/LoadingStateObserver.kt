/*
 * Switches between a loading state and the normal page from an observed flag; a null flag throws.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.widget.GlobalStateView

class LoadingStateObserver(private val activity: LiveGuestActivity) : Observer<Boolean> {
    override fun onChanged(showLoading: Boolean?) {
        // While loading, the state view shows loading and the next-live layout is GONE; otherwise
        // the state view gets setState(0) and that layout is shown again.
        if (showLoading!!) {
            activity.findViewById<GlobalStateView>(R.id.stateView).showLoading()
            activity.findViewById<FrameLayout>(R.id.toNextLiveLayout).visibility = View.GONE
        } else {
            activity.findViewById<GlobalStateView>(R.id.stateView).setState(0)
            activity.findViewById<FrameLayout>(R.id.toNextLiveLayout).visibility = View.VISIBLE
        }
    }
}
