/*
 * Sets titleView's text and hides the view when the title is null, empty or whitespace-only, so a
 * title of "  " is hidden too.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

class TitleObserver(val fragment: OldReadFragment) : Observer<String?>{
    override fun onChanged(it: String?) {
        fragment.requireView().findViewById<TextView>(R.id.titleView).text = it
        fragment.requireView().findViewById<TextView>(R.id.titleView).visibility = if (!it.isNullOrBlank()) View.VISIBLE else View.GONE

    }

}
