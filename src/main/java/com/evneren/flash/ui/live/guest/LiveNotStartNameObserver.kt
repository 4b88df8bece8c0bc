/*
 * Writes each emitted anchor name, null included, into the not-started view's anchor name text.
 */
package com.evneren.flash.ui.live.guest

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

class LiveNotStartNameObserver (private val activity: LiveGuestActivity):Observer<String>{
    override fun onChanged(name: String?) {
        activity.findViewById<TextView>(R.id.liveNotStartAnchorNameView).text = name
    }

}
