package com.cyvario.data_sdk.api

/**
 * The current-user repository under the name some callers use.
 */
typealias CurrentUser = UserProfileRepository
