/*
 * Drives the follow button's visibility and enabled state from an integer state.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class FollowButtonObserver(private val fragment: ReadFragment) : Observer<Int> {
    override fun onChanged(value: Int?) {
        // A value of 1 hides the button, 0 shows and enables it, and any other value or null shows
        // it disabled.
        fragment.requireView().findViewById<ImageView>(R.id.followButton).visibility = if (value == 1) View.GONE else View.VISIBLE
        fragment.requireView().findViewById<ImageView>(R.id.followButton).isEnabled = value == 0
    }
}
