/*
 * Sets the source TextView's text, hiding the view for null or empty text and showing it
 * otherwise.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class SourceTextObserver(
    private val readFragment: ReadFragment
) : Observer<String?> {
    override fun onChanged(text: String?) {
        readFragment.requireView().findViewById<TextView>(R.id.sourceTextView).visibility =
            if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The text is assigned even when null or empty, which leaves the hidden view blank.
        readFragment.requireView().findViewById<TextView>(R.id.sourceTextView).text = text
    }
}
