/*
 * Passes each non-null UserProfile to ReadFragment.showAvatar; null emissions cause no call.
 */
package com.evneren.flash.ui.read.v3

import androidx.lifecycle.Observer
import com.cyvario.data_sdk.model.UserProfile

internal class UserProfileObserver(
    private val readFragment: ReadFragment
) : Observer<UserProfile?> {
    override fun onChanged(user: UserProfile?) {
        user?.let(readFragment::showAvatar)
    }
}
