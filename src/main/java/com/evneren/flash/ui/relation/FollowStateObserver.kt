package com.evneren.flash.ui.relation

import androidx.lifecycle.Observer
import com.cyvario.data_sdk.model.UserProfile
import e.a.a.e_2

internal class FollowStateObserver(private val adapter: e_2) : Observer<Pair<Int, UserProfile>> {
    override fun onChanged(it: Pair<Int, UserProfile>) {
        // A negative index redraws the whole list without changing any item.
        if (it.first < 0) {
            adapter.notifyDataSetChanged()
            return
        }
        // An index out of range or a non-UserProfile item is ignored, with no redraw.
        val item = adapter.c.getOrNull(it.first) as? UserProfile ?: return
        item.isFollowed = it.second.isFollowed
        adapter.notifyDataSetChanged()
    }
}
