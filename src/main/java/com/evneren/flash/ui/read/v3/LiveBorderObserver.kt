/*
 * Shows the live-online border view while the observed flag is true and sets it GONE when it is
 * false.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class LiveBorderObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        fragment.requireView().findViewById<View>(R.id.liveOnlineBorder).visibility = if (value)
            View.VISIBLE
        else
            View.GONE
    }
}
