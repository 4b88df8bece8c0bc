/*
 * Copies each formatted duration string into the live duration text view, and a null value clears
 * the text.
 */
package com.evneren.flash.ui.live.host

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/**
 * 直播时长显示
 */
internal class DurationObserver(private val activity: LiveHostActivity) : Observer<String> {
    override fun onChanged(value: String?) {
        activity.findViewById<TextView>(R.id.liveDurationView).text = value
    }
}
