/*
 * Loads each avatar URL it receives into the activity's avatarView with Glide. The image is
 * cropped to fill and given rounded corners, and a default avatar shows while loading and on
 * failure.
 */
package com.evneren.flash.ui.live.host

import android.graphics.Color
import android.widget.ImageView
import androidx.lifecycle.Observer
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.fenvezo.player.util.ResourceLoader
import com.fenvezo.player.util.ResourceLoader.thumbnailUrl
import com.evneren.flash.R

/**
 * 头像加载
 */
internal class AvatarObserver(private val activity: LiveHostActivity) : Observer<String> {
    override fun onChanged(value: String) {
        // The thumbnail size requested comes from the declared layout width and height, not the
        // measured size, and is passed to thumbnailUrl unchanged.
        val width = activity.findViewById<ImageView>(R.id.avatarView).layoutParams.width
        val height = activity.findViewById<ImageView>(R.id.avatarView).layoutParams.height
        value.thumbnailUrl(width, height).also { s ->
            Glide.with(activity).load(s)
                .transform(CenterCrop(), RoundedCornersTransformation(Color.WHITE))
                .placeholder(R.drawable.img_avatar).error(R.drawable.img_avatar)
                .into(activity.findViewById<ImageView>(R.id.avatarView))
        }
    }
}
