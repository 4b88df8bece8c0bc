/*
 * Observes a string and writes each emitted name, null included, into the activity's anchor user
 * name text view.
 */
package com.evneren.flash.ui.live.guest

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

class AnchorNameObserver(private val activity: LiveGuestActivity) : Observer<String> {
    override fun onChanged(name: String?) {
        activity.findViewById<TextView>(R.id.anchorUserNameView).text = name
    }
}
