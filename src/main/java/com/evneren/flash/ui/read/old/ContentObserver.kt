/*
 * Puts the observed text into contentView and collapses contentScrollView when there is nothing to
 * show.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.widget.FlashScrollView

class ContentObserver(val fragment: OldReadFragment) : Observer<String?>{
    override fun onChanged(it: String?) {
        fragment.requireView().findViewById<ExpandableTextView>(R.id.contentView).setContent(it)
        // isNullOrBlank treats null, empty and whitespace-only text such as "  " alike, and all of
        // them hide the scroll view.
        fragment.requireView().findViewById<FlashScrollView>(R.id.contentScrollView).visibility = if (it.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
