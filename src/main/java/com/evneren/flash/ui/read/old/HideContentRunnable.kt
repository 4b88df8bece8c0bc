/*
 * End action of the content fade-out that hides the scroll view and the title. The view? lookups
 * skip the work if the fragment's view was destroyed during the 300 ms animation.
 */
package com.evneren.flash.ui.read.old

import android.widget.TextView
import androidx.core.view.isVisible
import com.evneren.flash.R
import com.evneren.flash.widget.FlashScrollView

class HideContentRunnable(val observer: ContentVisibilityObserver) : Runnable{
    override fun run() {
        observer.fragment.view?.findViewById<FlashScrollView>(R.id.contentScrollView)?.let {
            it.isVisible = false
        }
        observer.fragment.view?.findViewById<TextView>(R.id.titleView)?.let {
            it.isVisible = false
        }
    }

}
