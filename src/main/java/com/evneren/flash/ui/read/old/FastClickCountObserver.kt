/*
 * Shows the fast-click counter while the observed count is positive. When the count drops to zero
 * or below, it fades the counter out over 200 ms and leaves FastClickHideRunnable to hide it and
 * reset its number.
 */
package com.evneren.flash.ui.read.old

import android.view.View
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.widget.ImageNumView

class FastClickCountObserver(val fragment: OldReadFragment) : Observer<Int>{
    override fun onChanged(it: Int?) {
        // A null value counts as 0, so it also triggers the fade-out.
        val count = it ?: 0

        if (count <= 0) {
            fragment.requireView().findViewById<ImageNumView>(R.id.fastClickNumView)
                .animate()
                .alpha(0.0f)
                .setDuration(200)
                .withEndAction(FastClickHideRunnable(this))
                .start()

        } else {
            // Only a counter that is not visible gets faded in. A counter that is already visible
            // just has its number updated below.
            if (fragment.requireView().findViewById<ImageNumView>(R.id.fastClickNumView).visibility != View.VISIBLE) {
                fragment.requireView().findViewById<ImageNumView>(R.id.fastClickNumView).visibility = View.VISIBLE

                // Cancels any animation still running on the counter before the fade-in starts.
                fragment.requireView().findViewById<ImageNumView>(R.id.fastClickNumView)
                    .animate().cancel()

                fragment.requireView().findViewById<ImageNumView>(R.id.fastClickNumView)
                    .animate()
                    .alpha(1.0f)
                    .setDuration(200)
                    .start()
            }
        }
        if (count > 0) {
            fragment.requireView().findViewById<ImageNumView>(R.id.fastClickNumView).setNumber(count)
        }
    }


}
