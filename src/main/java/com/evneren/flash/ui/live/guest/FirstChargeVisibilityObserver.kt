/*
 * Shows the first charge button when the observed flag is true and sets it to GONE when false; a
 * null flag throws.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R

class FirstChargeVisibilityObserver(private val activity: LiveGuestActivity) : Observer<Boolean> {
    override fun onChanged(showFirstCharge: Boolean?) {
        activity.findViewById<ImageView>(R.id.btnFirstCharge).visibility =
            if (showFirstCharge!!) View.VISIBLE else View.GONE
    }
}
