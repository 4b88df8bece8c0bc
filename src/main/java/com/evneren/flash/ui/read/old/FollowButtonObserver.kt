/*
 * Drives the follow button from an integer state. A value of 1 hides it, 0 shows it enabled, and
 * any other value, null included, shows it disabled.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R

class FollowButtonObserver(val fragment: OldReadFragment) : Observer<Int?>{
    override fun onChanged(it: Int?) {
        fragment.requireView().findViewById<ImageView>(R.id.followButton).visibility = if (it == 1) View.GONE else View.VISIBLE
        fragment.requireView().findViewById<ImageView>(R.id.followButton).isEnabled = if (it == 0) true else false
    }
}
