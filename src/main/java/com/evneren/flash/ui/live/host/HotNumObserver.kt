/*
 * Writes each heat value string into the live heat text view, and a null value clears the text.
 */
package com.evneren.flash.ui.live.host

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/**
 * 直播热度显示
 */
internal class HotNumObserver(private val activity: LiveHostActivity) : Observer<String> {
    override fun onChanged(value: String?) {
        activity.findViewById<TextView>(R.id.liveHotNumView).text = value
    }
}
