/*
 * Loads an avatar into the exit dialog's avatar image each time the observed avatar string
 * changes.
 */
package com.evneren.flash.ui.live.guest

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.evneren.flash.R
import com.fenvezo.player.util.ResourceLoader
import com.evneren.flash.ui.live.common.thumbnailUrl
import cn.almenex.common.utils.glide.RoundedCornersTransformation

internal class DialogAvatarObserver(
    private val dialog: ExitDialog
) : Observer<String> {

    override fun onChanged(avatar: String) {
        // The thumbnail is requested at the image view's layout width and height, so the fetched
        // size follows the layout rather than a fixed value.
        val url = ResourceLoader.thumbnailUrl(
            avatar,
            dialog.findViewById<ImageView>(R.id.avatarImageView).layoutParams.width,
            dialog.findViewById<ImageView>(R.id.avatarImageView).layoutParams.height)
        // Center crop runs before the rounded-corner transform, and the same avatar drawable shows
        // while loading and if the load fails.
        Glide.with(dialog.findViewById<ImageView>(R.id.avatarImageView))
            .load(url)
            .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCornersTransformation(-1))
            .placeholder(R.drawable.img_avatar)
            .error(R.drawable.img_avatar)
            .into(dialog.findViewById<ImageView>(R.id.avatarImageView))
    }
}
