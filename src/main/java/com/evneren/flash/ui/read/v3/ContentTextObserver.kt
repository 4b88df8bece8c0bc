/*
 * Puts the observed text into the fragment's expandable content view, and hides that view when
 * there is no text.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import androidx.lifecycle.Observer
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.evneren.flash.R

internal class ContentTextObserver(private val fragment: ReadFragment) : Observer<String?> {
    override fun onChanged(t: String?) {
        // Null becomes an empty string, so setContent always receives a non-null value.
        fragment.requireView().findViewById<ExpandableTextView>(R.id.contentView).setContent(t ?: "")
        // The view is GONE for null or "" and VISIBLE otherwise, so a blank " " stays visible.
        fragment.requireView().findViewById<ExpandableTextView>(R.id.contentView).visibility = if ((t == null || t.isEmpty())) View.GONE else View.VISIBLE
    }
}
