package com.evneren.flash.ui.userspace

import androidx.lifecycle.MutableLiveData
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.data.repository.CreationRepository
import com.evneren.flash.data.repository.UserSpaceRepository

/**
 * The works list of a user (UserSpaceWorksViewModel's paging) with the page title and whether the
 * list is one's own.
 */
class UserWorksViewModel(
        repository: UserSpaceRepository,
        feedSource: CreationRepository?,
        private val currentUser: UserProfileRepository
) : UserSpaceWorksViewModel(repository, feedSource) {

    val title = MutableLiveData<String>()

    /** A blank user id means one's own works. */
    fun isSelf(): Boolean = userId.isBlank() || userId == currentUser.getUserProfile().userId
}
