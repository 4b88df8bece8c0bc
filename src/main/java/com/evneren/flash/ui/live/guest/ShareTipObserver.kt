/*
 * Shows or hides, as GONE, the share tip image from an observed flag; a null flag throws.
 */
package com.evneren.flash.ui.live.guest

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R

class ShareTipObserver(private val activity: LiveGuestActivity) : Observer<Boolean> {
    override fun onChanged(show: Boolean?) {
        activity.findViewById<ImageView>(R.id.shareTip).visibility =
            if (show!!) View.VISIBLE else View.GONE
    }
}
