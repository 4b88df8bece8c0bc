/*
 * Follow-list view model with no members of its own; loadFollowList, adapter, profileSubject and
 * the rest come from RelationViewModel.
 */
package com.evneren.flash.ui.relation

import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.data.repository.UserRelationRepo
import com.evneren.flash.data.repository.UserRepo

class FollowListViewModel(
    relationshipRepo: UserRelationRepo,
    userRepo: UserRepo,
    currentUser: UserProfileRepository
) : RelationViewModel(relationshipRepo, userRepo, currentUser)
