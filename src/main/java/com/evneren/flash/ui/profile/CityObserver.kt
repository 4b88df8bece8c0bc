/*
 * Copies each city text into the city field; the fragment builds it as province and city joined by
 * one space.
 */
package com.evneren.flash.ui.profile

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class CityObserver(private val fragment: ProfileEditFragment) : Observer<Any> {
    override fun onChanged(t: Any?) {
        val text = t as String?
        fragment.requireView().findViewById<TextView>(R.id.cityEditText).text = text
    }
}
