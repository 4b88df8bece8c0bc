/*
 * Runs at the end of the counter's fade-out, hiding the counter and setting its number back to 0.
 * Both lookups go through view?, so nothing happens once the fragment's view is gone.
 */
package com.evneren.flash.ui.read.old

import androidx.core.view.isVisible
import com.evneren.flash.R
import com.evneren.flash.widget.ImageNumView

class FastClickHideRunnable(val observer: FastClickCountObserver) : Runnable {
    override fun run() {
        observer.fragment.view?.findViewById<ImageNumView>(R.id.fastClickNumView)?.let {
            it.isVisible = false
        }
        observer.fragment.view?.findViewById<ImageNumView>(R.id.fastClickNumView)?.setNumber(0)
    }
}
