/*
 * Writes each emitted hot number string, null included, into the live hot number text view.
 */
package com.evneren.flash.ui.live.guest

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

class HotNumObserver (private val activity: LiveGuestActivity) :Observer<String> {
    override fun onChanged(hot: String?) {
        activity.findViewById<TextView>(R.id.liveHotNumView).text = hot
    }
}
