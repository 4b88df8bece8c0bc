package com.evneren.flash.ui.live.guest

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R.id as ViewIds

class HotNumObserver (private val activity: LiveGuestActivity) :Observer<String> {
    /**
     * The count arrives already formatted; null leaves the view empty.
     */
    override fun onChanged(hot: String?) {
        activity.findViewById<TextView>(ViewIds.liveHotNumView).text = hot
    }
}
