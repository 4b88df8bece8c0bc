/*
 * Toggles the first recharge tip image between visible and gone from an observed flag; a null flag
 * throws.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R

class FirstRechargeTipObserver (val activity: LiveGuestActivity) :Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        activity.findViewById<ImageView>(R.id.firstRechargeTip).visibility =
            if (t!!) View.VISIBLE else View.GONE
    }
}
