/*
 * Drives the slide-left guide from a show count. Zero removes the guide layout from its parent;
 * any other value, null included, makes the guide's ViewStub visible.
 */
package com.evneren.flash.ui.read.v3

import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.evneren.flash.R
import com.evneren.flash.utils.removeFromParent

internal class SlideGuideObserver(
    private val readFragment: ReadFragment
) : Observer<Int?> {
    override fun onChanged(guideShowTime: Int?) {
        if (guideShowTime == 0) {
            readFragment.requireView().findViewById<ConstraintLayout>(R.id.slideLeftGuideLayout).removeFromParent()
        } else {
            // Making a ViewStub visible inflates it and removes the stub from the hierarchy. On
            // later calls the lookup returns null, and the ?. call skips the work.
            readFragment.requireView().findViewById<ViewStub>(R.id.slideLeftGuideViewStub)
                ?.apply {
                    this.isVisible = true
                }
        }
    }
}
