/*
 * Shows the liveOnlineBorder view for true and sets it GONE for false; requireView throws when the
 * fragment's view is absent.
 */
package com.evneren.flash.ui.read

import android.view.View
import androidx.lifecycle.Observer
import com.evneren.flash.R

/** 直播边框观察者 */
internal class LiveBorderObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(it: Boolean) {
        fragment.requireView().findViewById<android.view.View>(R.id.liveOnlineBorder).visibility =
            if (it) View.VISIBLE else View.GONE
    }
}
