/*
 * Shows progressBar only when the observed flag is true. False and null both set it to GONE.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.evneren.flash.R

class ProgressVisibilityObserver(val fragment: OldReadFragment) : Observer<Boolean?> {
    override fun onChanged(it: Boolean?) {
        fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = if(it == true) View.VISIBLE else View.GONE
    }
}
