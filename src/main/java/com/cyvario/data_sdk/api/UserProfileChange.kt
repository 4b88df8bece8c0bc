/*
 * Pairs a profile with one action bit flag from UserProfileRepository.
 */
package com.cyvario.data_sdk.api

import com.cyvario.data_sdk.model.UserProfile

data class UserProfileChange(
    val userProfile: UserProfile,
    val action: Int
)
