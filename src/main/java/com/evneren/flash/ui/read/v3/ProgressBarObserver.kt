/*
 * Shows the progress bar when the observed flag is true and sets it GONE when false, and
 * PlayerProgressListener fills this same bar.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class ProgressBarObserver(private val fragment: ReadFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = if (value) View.VISIBLE else View.GONE
    }
}
