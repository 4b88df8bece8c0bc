/*
 * Sets the source text and shows the view, or sets it GONE for null or empty text.
 */
package com.evneren.flash.ui.read

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class SourceTextObserver(private val fragment: ReadFragment) : Observer<String?> {

    override fun onChanged(it: String?) {
        fragment.requireView().findViewById<TextView>(R.id.sourceTextView).visibility =
            if (!it.isNullOrEmpty()) View.VISIBLE else View.GONE
        // Set even when hidden, so stale text is cleared.
        fragment.requireView().findViewById<TextView>(R.id.sourceTextView).text = it
    }
}
