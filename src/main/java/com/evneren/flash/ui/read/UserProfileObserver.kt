/*
 * Shows each non-null emitted profile via showUserProfile; null emissions make no call at all.
 */
package com.evneren.flash.ui.read

import androidx.lifecycle.Observer
import com.cyvario.data_sdk.model.UserProfile

internal class UserProfileObserver(private val fragment: ReadFragment) : Observer<UserProfile?> {

    override fun onChanged(userProfile: UserProfile?) {
        userProfile?.let {
            fragment.showUserProfile(it)
        }
    }
}
