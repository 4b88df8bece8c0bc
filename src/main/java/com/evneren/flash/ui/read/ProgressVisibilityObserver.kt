/*
 * Shows the progress bar on true and sets it GONE on false.
 */
package com.evneren.flash.ui.read

import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.evneren.flash.R

/** Handles progress visibility */
internal class ProgressVisibilityObserver(private val fragment: ReadFragment) : Observer<Boolean> {

    override fun onChanged(isShow: Boolean) {
        // requireView throws when the fragment has no view at that moment.
        fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
            if (isShow) View.VISIBLE else View.GONE
    }
}
