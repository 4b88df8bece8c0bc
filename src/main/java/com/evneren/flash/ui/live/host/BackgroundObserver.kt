/*
 * Shows each bitmap it receives in the activity's background image view, and a null value clears
 * the image.
 */
package com.evneren.flash.ui.live.host

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evneren.flash.R

/**
 * 背景图观察者
 */
internal class BackgroundObserver(private val activity: LiveHostActivity) : Observer<Bitmap> {
    override fun onChanged(bgImage: Bitmap?) {
        activity.findViewById<ImageView>(R.id.backgroundImageView).setImageBitmap(bgImage)
    }
}
