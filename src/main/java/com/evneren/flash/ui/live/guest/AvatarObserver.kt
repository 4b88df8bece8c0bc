/*
 * Loads the avatar URL from a LiveData into the activity's avatarView through Glide. The request
 * asks for a thumbnail sized to the view's declared layout size, and shows the bundled avatar
 * drawable while loading and on failure.
 */
package com.evneren.flash.ui.live.guest

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.ui.live.common.thumbnailUrl
import com.evneren.flash.R
import cn.almenex.common.utils.glide.RoundedCornersTransformation

internal class AvatarObserver(private val activity: LiveGuestActivity) : Observer<String> {
    override fun onChanged(t: String) {
        val avatarUrl = t
        // layoutParams holds the declared size, not the measured one, so a view sized with the
        // match or wrap constants passes those negative constants on to thumbnailUrl.
        val avatarWidth = activity.findViewById<ImageView>(R.id.avatarView).layoutParams.width
        val avatarHeight = activity.findViewById<ImageView>(R.id.avatarView).layoutParams.height

        val request = Glide.with(activity)
            .load(
                ResourceLoader.thumbnailUrl(
                    avatarUrl, avatarWidth, avatarHeight))
            .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCornersTransformation(-1))
            .placeholder(R.drawable.img_avatar)
            .error(R.drawable.img_avatar)

        request.into(activity.findViewById<ImageView>(R.id.avatarView))
    }
}
