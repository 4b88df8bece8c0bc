/*
 * Passes the tag list to the fragment to rebuild its tags and hides the tag layout when the list
 * is empty.
 */
package com.evneren.flash.ui.userspace

import android.view.View
import androidx.lifecycle.Observer
import com.google.android.flexbox.FlexboxLayout
import com.evneren.flash.R

/**
 * 用户标签处理
 */
internal class UserTagsObserver(private val fragment: UserSpaceFragment) : Observer<List<CharSequence>> {
    override fun onChanged(data: List<CharSequence>?) {
        // A null list throws here, before the layout visibility is changed.
        fragment.updateUserTags(data!!)
        if (data.isEmpty()) {
            fragment.requireView().findViewById<FlexboxLayout>(R.id.userTagsLayout).visibility = View.GONE
        } else {
            fragment.requireView().findViewById<FlexboxLayout>(R.id.userTagsLayout).visibility = View.VISIBLE
        }
    }
}
