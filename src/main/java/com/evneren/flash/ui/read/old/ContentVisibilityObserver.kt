/*
 * Fades the title and the content scroll view in or out over 300 ms as the observed flag changes.
 * HideContentRunnable finishes the fade-out by hiding both views.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.widget.FlashScrollView

class ContentVisibilityObserver(val fragment: OldReadFragment) : Observer<Boolean?> {
    override fun onChanged(show: Boolean?) {
        if (show == true) {
            // The views are made visible before the fade-in starts, because a GONE view would
            // animate its alpha without being drawn.
            fragment.requireView().findViewById<FlashScrollView>(R.id.contentScrollView).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.titleView).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.titleView).animate().alpha(1.0f).setDuration(300).start()
            fragment.requireView().findViewById<FlashScrollView>(R.id.contentScrollView).animate().alpha(1.0f).setDuration(300).start()
        } else {
            fragment.requireView().findViewById<TextView>(R.id.titleView).animate().alpha(0.0f).setDuration(300).start()
            // Both false and null land here. Only the scroll view's animation carries the end
            // action, and that action hides both views.
            fragment.requireView().findViewById<FlashScrollView>(R.id.contentScrollView).animate()
                .alpha(0.0f)
                .setDuration(300)
                .withEndAction(HideContentRunnable(this))
                .start()
        }
    }
}
