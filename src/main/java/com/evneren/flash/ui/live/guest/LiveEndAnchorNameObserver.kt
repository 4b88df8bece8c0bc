/*
 * Writes each new observed name into the activity's live-end anchor name view, replacing its text.
 */
package com.evneren.flash.ui.live.guest

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class LiveEndAnchorNameObserver(
    private val activity: LiveGuestActivity
) : Observer<String> {

    override fun onChanged(name: String) {
        activity.findViewById<TextView>(R.id.liveEndAnchorNameView).text = name
    }
}
