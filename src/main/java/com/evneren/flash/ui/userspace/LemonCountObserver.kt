/*
 * Writes each new lemon count text into its label, and a null value is passed straight to the
 * TextView.
 */
package com.evneren.flash.ui.userspace

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/**
 * 柠檬数量
 */
internal class LemonCountObserver(private val fragment: UserSpaceFragment)
    : Observer<CharSequence> {
    override fun onChanged(data: CharSequence?) {
        fragment.requireView().findViewById<TextView>(R.id.label_lemon_count).text = data
    }
}
