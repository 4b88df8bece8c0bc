/*
 * Mirrors a follow-request state integer onto both follow buttons, the main one and the toolbar
 * one, so they always share the same enabled state and label.
 */
package com.evneren.flash.ui.userspace

import android.widget.TextView
import androidx.lifecycle.Observer
import com.evneren.flash.R

internal class FollowStateObserver(private val fragment: UserSpaceFragment) : Observer<Int> {
    override fun onChanged(state: Int?) {
        // Only state 0 enables the buttons; null or any other value disables both.
        fragment.requireView().findViewById<TextView>(R.id.followButton).isEnabled = state == 0
        fragment.requireView().findViewById<TextView>(R.id.tbFollowButton).isEnabled = state == 0
        // Only state 1 gets the following label; every other value, including 0 and null, gets the
        // cancelling label.
        when (state) {
            1 -> {
                fragment.requireView().findViewById<TextView>(R.id.followButton).text = "关注中…"
                fragment.requireView().findViewById<TextView>(R.id.tbFollowButton).text = "关注中…"
            }
            else -> {
                fragment.requireView().findViewById<TextView>(R.id.followButton).text = "取消中…"
                fragment.requireView().findViewById<TextView>(R.id.tbFollowButton).text = "取消中…"
            }
        }
    }

}
