/*
 * Hides an ImageView, and if the fragment still has an activity, clears any Glide load on that
 * view.
 */
package com.evneren.flash.ui.read.v3

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

internal class HideImageRunnable(
    private val readFragment: ReadFragment,
    private val imageView: ImageView
) : Runnable {
    override fun run() {
        imageView.visibility = View.GONE
        // Glide.with(fragment) needs an attached fragment, so the clear is skipped when there is
        // no activity.
        if (readFragment.activity == null) return
        Glide.with(readFragment).clear(imageView)
    }
}
