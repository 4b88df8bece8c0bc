/*
 * Shows each emitted message as an error on the state view and sets a reload listener that reloads
 * the live room through this observer's activity.
 */
package com.evneren.flash.ui.live.guest

import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.widget.GlobalStateView

class StateMessageObserver(val activity: LiveGuestActivity):Observer<String>{
    override fun onChanged(t: String?) {
        activity.findViewById<GlobalStateView>(R.id.stateView).showError(t)
        activity.findViewById<GlobalStateView>(R.id.stateView).onReloadClickListener = ReloadClickListener(this)
    }
}
