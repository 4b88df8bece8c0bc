/*
 * Clamps followTipView horizontally, reading the activity and limitX from the observer that posted
 * it.
 */
package com.evneren.flash.ui.live.guest

import android.widget.ImageView
import com.evneren.flash.R

internal class FollowTipPositionRunnable(private val observer: FollowTipObserver) : Runnable {
    override fun run() {
        val viewRight = observer.activity.findViewById<ImageView>(R.id.followTipView).right
            .toFloat()
        // If the shifted right edge passes limitX, translationX is set so the edge lands exactly
        // on it: right 900 with limit 800 gives -100. Within bounds, nothing changes.
        if (viewRight + observer.activity.findViewById<ImageView>(
                R.id.followTipView
            ).translationX > observer.limitX) {
            observer.activity.findViewById<ImageView>(R.id.followTipView).translationX = (observer.limitX - observer.activity.findViewById<ImageView>(
                R.id.followTipView).right)
                .toFloat()
        }
    }
}
