/*
 * Renders the avatar URL into the avatar image. A null or blank URL sets the bundled default image
 * directly. Any other URL is loaded by Glide with rounded corners, and the default image serves as
 * both placeholder and error image.
 */
package com.evneren.flash.ui.profile

import android.widget.ImageView
import androidx.lifecycle.Observer
import cn.almenex.common.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.evneren.flash.R

internal class AvatarObserver(private val fragment: ProfileEditFragment) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val url = t as String?
        if (url.isNullOrBlank()) {
            fragment.requireView().findViewById<ImageView>(R.id.avatarImageView).setImageResource(R.drawable.img_avatar)
        } else {
            // The corner argument is 4 scaled by screen density, so a 3.0-density screen passes
            // 12.
            val density = fragment.resources.displayMetrics.density
            Glide.with(fragment).load(url)
                    .transform(RoundedCornersTransformation(-1, density * 4.0f))
                    .error(R.drawable.img_avatar)
                    .placeholder(R.drawable.img_avatar)
                    .into(fragment.requireView().findViewById<ImageView>(R.id.avatarImageView))
        }
    }
}
