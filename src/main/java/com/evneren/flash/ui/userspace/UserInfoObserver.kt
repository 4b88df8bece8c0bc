/*
 * Fills the user space header from a SpaceInfo each time it changes. It loads the avatar into a
 * large and a small image view, writes the name, id and counts, and updates the first pager tab
 * title. It also sets both follow buttons and shows or hides the anchor badge. A null value
 * returns early and leaves every view as it was. Each view is looked up again through requireView
 * on every call, so the fragment's view must exist whenever the observer fires.
 */
package com.evneren.flash.ui.userspace

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.evneren.flash.R
import com.evneren.flash.model.user.SpaceInfo
import com.evneren.flash.utils.formatCount
import com.evneren.flash.widget.FlashViewPager
import cn.almenex.common.utils.glide.RoundedCornersTransformation

/**
 * scale is used only as the second argument of the tiny avatar's rounded-corner transform; the
 * large avatar uses the transform's one-argument form.
 */
internal class UserInfoObserver(private val fragment: UserSpaceFragment, private val scale: Float) : Observer<SpaceInfo> {
    override fun onChanged(userInfo: SpaceInfo?) {
        userInfo ?: return
        
        fragment.requireView().findViewById<ImageView>(R.id.userAvatarView).run { 
            Glide.with(fragment)
                .load(userInfo.avatar)
                .override(layoutParams.width)
                .transform(CenterCrop(), RoundedCornersTransformation(Color.WHITE))
                .placeholder(R.drawable.img_avatar_no_border)
                .error(R.drawable.img_avatar_no_border)
                .into(this)
        }
        
        fragment.requireView().findViewById<ImageView>(R.id.tinyAvatarView).run { 
            Glide.with(fragment)
                .load(userInfo.avatar)
                .override(layoutParams.width)
                .transform(CenterCrop(), RoundedCornersTransformation(Color.WHITE, scale * 1f))
                .placeholder(R.drawable.img_avatar_no_border)
                .error(R.drawable.img_avatar_no_border)
                .into(this)
        }
        
        fragment.requireView().findViewById<TextView>(R.id.userNameView).text = userInfo.nickname
        fragment.requireView().findViewById<TextView>(R.id.tbUserNameView).text = userInfo.nickname
        fragment.requireView().findViewById<TextView>(R.id.userLemonIdView).text = fragment.getString(R.string.label_user_id, userInfo.showId)
        fragment.requireView().findViewById<TextView>(R.id.lemonCountView).text = userInfo.receiveLemonNum.formatCount()
        // the first tab title carries the work count
        fragment.titles[0] = fragment.getString(R.string.text_userspace_work_count, userInfo.releaseContentNum.formatCount())
        // titles is changed in place, so the adapter must be told to refresh before the new first
        // title shows; if no adapter is set, the safe call skips it.
        fragment.requireView().findViewById<FlashViewPager>(R.id.viewPager).adapter?.notifyDataSetChanged()
        fragment.requireView().findViewById<TextView>(R.id.fansCountView).text = userInfo.fansNum.formatCount()
        fragment.requireView().findViewById<TextView>(R.id.followCountView).text = userInfo.followNum.formatCount()
        // Only a value of exactly 1 counts as followed; 0 or any other value shows the follow
        // label and clears the selected state.
        val isFollowed = userInfo.isFollowed == 1
        fragment.requireView().findViewById<TextView>(R.id.followButton).isSelected = isFollowed
        fragment.requireView().findViewById<TextView>(R.id.tbFollowButton).isSelected = isFollowed
        // One resolved string goes to both buttons so their labels never differ.
        val textRes = (if (isFollowed) R.string.text_followed else R.string.text_follow).let { fragment.getString(it) }
        fragment.requireView().findViewById<TextView>(R.id.tbFollowButton).text = textRes
        fragment.requireView().findViewById<TextView>(R.id.followButton).text = textRes
        
        val anchorInfo = userInfo.anchorInfo
        // With no anchorInfo the badge is removed from layout and the avatar deselected. With
        // anchorInfo, isOnline == 1 shows the online label and selects the avatar, and any other
        // value shows the plain anchor label.
        if (anchorInfo != null) {
            if (anchorInfo.isOnline == 1) {
                fragment.requireView().findViewById<TextView>(R.id.anchorFlagView).setText(R.string.text_live_online)
                fragment.requireView().findViewById<ImageView>(R.id.userAvatarView).isSelected = true
            } else {
                fragment.requireView().findViewById<TextView>(R.id.anchorFlagView).setText(R.string.live_anchor)
                fragment.requireView().findViewById<ImageView>(R.id.userAvatarView).isSelected = false
            }
            fragment.requireView().findViewById<TextView>(R.id.anchorFlagView).visibility = View.VISIBLE
        } else {
            fragment.requireView().findViewById<TextView>(R.id.anchorFlagView).visibility = View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.userAvatarView).isSelected = false
        }
    }
}
