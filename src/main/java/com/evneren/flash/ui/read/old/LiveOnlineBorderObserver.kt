/*
 * Shows the liveOnlineBorder view only when the value is true. False and null both set it to GONE.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import androidx.lifecycle.Observer
import com.evneren.flash.R

class LiveOnlineBorderObserver(val fragment: OldReadFragment) : Observer<Boolean?>{
    override fun onChanged(show: Boolean?) {
        fragment.requireView().findViewById<View>(R.id.liveOnlineBorder).visibility = if (show == true) View.VISIBLE else View.GONE
    }
}
