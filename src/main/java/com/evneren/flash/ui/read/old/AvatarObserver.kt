/*
 * Loads the user's avatar into the btnAvatar image whenever the observed profile changes. The
 * request is sized from that view's layout width, and img_avatar is shown while loading or if the
 * load fails.
 */
package com.evneren.flash.ui.read.old

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.fenvezo.player.util.ResourceLoader
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.R

class AvatarObserver(val fragment: OldReadFragment) : Observer<UserProfile?>{
    override fun onChanged(profile: UserProfile?) {
        // A null profile leaves the current image untouched.
        if (profile != null) {
            val width = fragment.requireView().findViewById<ImageView>(R.id.btnAvatar).layoutParams.width
            Glide.with(fragment).load(ResourceLoader.toOriginalUrl(profile.avatar))
                .override(width)
                .error(R.drawable.img_avatar)
                .placeholder(R.drawable.img_avatar)
                .into(fragment.requireView().findViewById<ImageView>(R.id.btnAvatar))
        }
    }
}
