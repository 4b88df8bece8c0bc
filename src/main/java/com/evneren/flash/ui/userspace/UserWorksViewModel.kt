package com.evneren.flash.ui.userspace

import androidx.lifecycle.MutableLiveData
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.data.repository.UserSpaceRepository

/**
 * The works list of a user (UserSpaceViewModel2's paging) with the page title and whether the list
 * is one's own.
 */
class UserWorksViewModel(
        repository: UserSpaceRepository,
        feedSource: WorksChangeSource?,
        private val currentUser: UserProfileRepository
) : UserSpaceViewModel2(repository, feedSource) {

    val title = MutableLiveData<String>()

    /** A blank user id means one's own works. */
    fun isSelf(): Boolean = userId.isBlank() || userId == currentUser.getUserProfile().userId
}
