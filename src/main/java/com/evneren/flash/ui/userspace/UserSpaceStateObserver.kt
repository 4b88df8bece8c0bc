/*
 * Rebuilds the user space header and pager whenever the Boolean flag or the user id changes. When
 * true, it shows the wallet, more, edit and publish controls, puts edit listeners on the name,
 * description and avatar, and builds a works tab plus a lemon tab. When false, it shows the follow
 * buttons, makes an avatar tap enter the live room and a description tap collapse the text, and
 * builds only a works tab. The click listeners it installs reach the fragment through its public
 * fragment property.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.flexbox.FlexboxLayout
import com.evneren.flash.R
import com.evneren.flash.widget.FlashViewPager

/**
 * 用户状态处理
 */
internal class UserSpaceStateObserver(val fragment: UserSpaceFragment)
    : Observer<Pair<Boolean, String>> {

    override fun onChanged(data: Pair<Boolean, String>) {
        val state = data.first
        val userId = data.second

        fragment.setWalletVisible(state)
        fragment.requireView().findViewById<TextView>(R.id.followButton).visibility = if (!state) View.VISIBLE else View.GONE
        // This copies the follow button's visibility that was just set above, so it must stay
        // after that line.
        fragment.requireView().findViewById<TextView>(R.id.tbFollowButton).visibility =
                if (fragment.requireView().findViewById<TextView>(R.id.followButton).visibility == View.VISIBLE) View.VISIBLE else View.GONE
        fragment.requireView().findViewById<ImageView>(R.id.btnMore).visibility = if (state) View.VISIBLE else View.GONE
        fragment.requireView().findViewById<TextView>(R.id.editProfileButton).visibility = if (state) View.VISIBLE else View.GONE
        fragment.requireView().findViewById<TextView>(R.id.publishButton).visibility = if (state) View.VISIBLE else View.GONE
        fragment.requireView().findViewById<FlexboxLayout>(R.id.userTagsLayout).isClickable = state
        val fragmentList = mutableListOf<Fragment>()
        // The works tab is created for both branches, so it is always the first page.
        val works = UserSpaceWorksFragment.newInstance(userId)
        if (state) {
            fragment.requireView().findViewById<FrameLayout>(R.id.descWrapView).setOnClickListener(DescEditClickListener(this))
            fragment.requireView().findViewById<TextView>(R.id.userNameView).setOnClickListener(NameEditClickListener(this))
            fragment.requireView().findViewById<ImageView>(R.id.userAvatarView).setOnClickListener(HeaderClickListener(this))
            val lemon = LemonTabFragment.newInstance(userId)
            fragmentList.addAll(listOf(works, lemon))
        } else {
            fragment.requireView().findViewById<ImageView>(R.id.userAvatarView).setOnClickListener(LiveEnterClickListener(this))
            fragment.requireView().findViewById<FrameLayout>(R.id.descWrapView).setOnClickListener(DescCollapseClickListener(this))
            // Clears the name tap so an edit listener left from an earlier true state no longer
            // fires.
            fragment.requireView().findViewById<TextView>(R.id.userNameView).setOnClickListener(null)
            fragmentList.addAll(listOf(works))
        }
        // A new adapter is set on every change, built from the child fragment manager and the
        // shared titles list that TabTitleObserver edits.
        fragment.requireView().findViewById<FlashViewPager>(R.id.viewPager).adapter = UserSpaceFragment.UserSpacePagerAdapter(
                fragment.childFragmentManager, fragmentList.toTypedArray(), fragment.titles)
    }
}
