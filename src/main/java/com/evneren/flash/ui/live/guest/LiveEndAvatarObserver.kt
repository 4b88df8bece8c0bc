/*
 * Loads the observed avatar into the live-end avatar image with rounded corners, and falls back to
 * the default avatar drawable while loading or on failure.
 */
package com.evneren.flash.ui.live.guest

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.evneren.flash.R
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.ui.live.common.thumbnailUrl
import cn.almenex.common.utils.glide.RoundedCornersTransformation

internal class LiveEndAvatarObserver(
    private val activity: LiveGuestActivity
) : Observer<String> {

    override fun onChanged(avatar: String) {
        // Only the width is read, and it is passed for both dimensions, so a square thumbnail is
        // requested.
        val width = activity.findViewById<ImageView>(R.id.liveEndAvatarView).layoutParams.width
        val url = ResourceLoader.thumbnailUrl(
            avatar, width, width)
        // Binding the request to the activity ties it to the activity's lifecycle rather than to
        // the image view's.
        Glide.with(activity)
            .load(url)
            .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCornersTransformation(-1))
            .error(R.drawable.img_avatar)
            .placeholder(R.drawable.img_avatar)
            .into(activity.findViewById<ImageView>(R.id.liveEndAvatarView))
    }
}
