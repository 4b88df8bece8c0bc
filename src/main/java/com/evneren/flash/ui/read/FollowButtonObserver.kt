/*
 * Sets the follow button's visibility and enabled state from a nullable Int status.
 */
package com.evneren.flash.ui.read

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/** 关注状态观察者 */
internal class FollowButtonObserver(private val fragment: ReadFragment) : Observer<Int?> {
    override fun onChanged(it: Int?) {
        // Only 1 hides the button; null, 0 or any other value keeps it visible.
        fragment.requireView().findViewById<ImageView>(R.id.followButton).visibility =
            if (it != null && it == 1) View.GONE else View.VISIBLE
        // Enabled only for 0, so 2 or null leaves a visible but disabled button.
        fragment.requireView().findViewById<ImageView>(R.id.followButton).isEnabled = it != null && it == 0
    }
}
