/*
 * Toggles the creation button from the observed flag: true shows it, and false sets it GONE so it
 * takes no layout space.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class CreationButtonObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        fragment.requireView().findViewById<TextView>(R.id.creationButton).visibility = if (value) View.VISIBLE else View.GONE
    }
}
