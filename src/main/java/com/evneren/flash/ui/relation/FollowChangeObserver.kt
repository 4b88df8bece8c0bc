/*
 * Copies a follow-state change onto one row of a MultiTypeAdapter. The event pairs a list index
 * with a UserProfile, and that row is then redrawn.
 */
package com.evneren.flash.ui.relation

import androidx.lifecycle.Observer
import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.model.UserProfile
import com.drakeet.multitype.MultiTypeAdapter

class FollowChangeObserver(private val adapter: MultiTypeAdapter) : Observer<Pair<*, *>> {
    override fun onChanged(e: Pair<*, *>) {
        val index = e.first as Int
        val self = adapter.items.getOrNull(index)
        // An index past the list end or an item that is not a UserProfile changes nothing. A
        // wrongly typed pair still throws on the casts.
        if (self is UserProfile) {
            val other = e.second as UserProfile
            self.isFollowed = other.isFollowed
            Logger.info(
                "FollowListFragment",
                "followChangeEvent: user.id=${self.userId}, index=$index, second=${other.userId}"
            )
            adapter.notifyItemChanged(index)
        }
    }
}
