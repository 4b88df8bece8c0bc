/*
 * Shows the source text and hides sourceTextView when the text is null or empty. Whitespace-only
 * text such as " " still counts as content, so the view stays visible.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

class SourceTextObserver(val fragment: OldReadFragment) : Observer<String?>{

    override fun onChanged(text: String?) {
        fragment.requireView().findViewById<TextView>(R.id.sourceTextView).visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        fragment.requireView().findViewById<TextView>(R.id.sourceTextView).text = text
    }
}
