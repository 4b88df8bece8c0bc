/*
 * Writes each title into titleView and sets the view GONE when the title is null, empty or only
 * whitespace.
 */
package com.evneren.flash.ui.read

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/** 标题观察者 */
internal class TitleViewObserver(private val fragment: ReadFragment) : Observer<String> {
    override fun onChanged(it: String?) {
        // Text is set even when the view will be hidden, so a blank value still replaces the old
        // text.
        fragment.requireView().findViewById<TextView>(R.id.titleView).text = it
        fragment.requireView().findViewById<TextView>(R.id.titleView).visibility =
            if (it.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
