/*
 * Shows the content text in the ExpandableTextView and sets its scroll container's visibility from
 * the same value.
 */
package com.evneren.flash.ui.read

import android.view.View
import androidx.lifecycle.Observer
import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.evneren.flash.R
import com.evneren.flash.widget.FlashScrollView

/** 内容文本观察者 */
internal class ContentTextObserver(private val fragment: ReadFragment) : Observer<String?> {
    override fun onChanged(it: String?) {
        // requireView throws if the fragment has no view, so this must only fire while the view
        // exists.
        fragment.requireView().findViewById<ExpandableTextView>(R.id.contentView).setContent(it)
        // Null, empty or whitespace-only text sets the scroll view GONE, so it takes no space; any
        // other text shows it.
        fragment.requireView().findViewById<FlashScrollView>(R.id.contentScrollView).visibility =
            if (it.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
