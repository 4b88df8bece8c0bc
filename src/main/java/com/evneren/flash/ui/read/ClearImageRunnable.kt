/*
 * Hides an image view, then clears its Glide load if the fragment is attached.
 */
package com.evneren.flash.ui.read

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

internal class ClearImageRunnable(private val fragment: ReadFragment, private val imageView: ImageView) : Runnable {

    override fun run() {
        imageView.visibility = View.GONE
        // Hiding runs first, so it happens even when detached.
        if (fragment.activity == null) return
        Glide.with(fragment).clear(imageView)
    }
}
