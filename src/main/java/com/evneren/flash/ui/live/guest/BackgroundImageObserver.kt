/*
 * Loads a background image into the activity's background image view whenever the observed string
 * changes, fading the new drawable in over the old one.
 */
package com.evneren.flash.ui.live.guest

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.ui.live.common.thumbnailUrl
import com.evneren.flash.R

class BackgroundImageObserver (val activity: LiveGuestActivity, val width:Int, val height:Int):Observer<String> {
    override fun onChanged(t: String?) {
        // A null value throws here before any load starts; the fixed width and height go to
        // thumbnailUrl along with it.
        Glide.with(activity)
            .load(ResourceLoader.thumbnailUrl(t!!, width, height))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(activity.findViewById<ImageView>(R.id.bgImageView))
    }
}
