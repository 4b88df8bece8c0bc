/*
 * Shows each age value in the age field; a null value leaves the field empty.
 */
package com.evneren.flash.ui.profile

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class AgeObserver(private val fragment: ProfileEditFragment) : Observer<Any> {
    override fun onChanged(t: Any?) {
        val text = t as String?
        fragment.requireView().findViewById<TextView>(R.id.ageEditText).text = text
    }
}
