/*
 * Applies a follow-state change, given as a (position, profile) pair, to a MultiTypeAdapter row. A
 * negative position only redraws the list, while an in-range UserProfile item first copies
 * isFollowed; other positions or item types are ignored.
 */
package com.evneren.flash.ui.relation

import androidx.lifecycle.Observer
import com.cyvario.data_sdk.model.UserProfile
import com.drakeet.multitype.MultiTypeAdapter

internal class FollowStateObserver(private val adapter: MultiTypeAdapter) : Observer<Pair<Int, UserProfile>> {
    override fun onChanged(it: Pair<Int, UserProfile>) {
        if (it.first < 0) {
            adapter.notifyDataSetChanged()
            return
        }
        val item = adapter.items.getOrNull(it.first) as? UserProfile ?: return
        item.isFollowed = it.second.isFollowed
        adapter.notifyDataSetChanged()
    }
}
