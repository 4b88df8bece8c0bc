/*
 * Forwards each emitted point to adjustVideoHeight, passing x as the first argument and y as the
 * second.
 */
package com.evneren.flash.ui.live.guest

import android.graphics.Point
import androidx.lifecycle.Observer

internal class ScreenSizeObserver(private val activity: LiveGuestActivity) : Observer<Point> {
    override fun onChanged(t: Point) {
        val size = t
        activity.adjustVideoHeight(size.x, size.y)
    }
}
