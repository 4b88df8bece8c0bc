/*
 * Loads a background image into the activity's backgroundImageView each time the observed URL
 * changes, building the request URL with thumbnailUrl and the width and height fixed at
 * construction.
 */
package com.evneren.flash.ui.live.host

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.ResourceLoader.thumbnailUrl
import com.evneren.flash.R

internal class BackgroundUrlObserver(
    private val activity: LiveHostActivity,
    width: Int,
    height: Int
) : Observer<String> {
    private val width: Int
    private val height: Int

    init {
        this.width = width
        this.height = height
    }

    override fun onChanged(url: String?) {
        // Null or blank values return early, so the view keeps whatever image it already shows.
        if (url.isNullOrBlank()) {
            return
        }
        val backgroundUrl = url.thumbnailUrl(width, height)

        Glide.with(activity).load(backgroundUrl)
            .into(activity.findViewById<ImageView>(R.id.backgroundImageView))
    }
}
