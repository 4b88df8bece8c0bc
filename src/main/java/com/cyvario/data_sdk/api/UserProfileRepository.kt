/*
 * Abstract profile repository that holds one current profile, changes it by update, reset or
 * refresh, and publishes changes tagged with bit-flag actions that observers filter on.
 */
package com.cyvario.data_sdk.api

import io.reactivex.Observable
import io.reactivex.functions.Function
import com.cyvario.data_sdk.model.UserProfile

abstract class UserProfileRepository {

    abstract fun getUserProfile(): UserProfile

    /**
     * Property-style access for Kotlin callers (currentUser.userProfile).
     */
    val userProfile: UserProfile
        /**
         * JvmName keeps this getter from clashing with getUserProfile() on the JVM.
         */
        @JvmName("currentUserProfile") get() = getUserProfile()

    abstract fun updateProfile(profile: UserProfile)

    abstract fun resetProfile()

    abstract fun refreshProfile(profile: UserProfile)

    abstract fun observeChanges(action: Int): Observable<UserProfileChange>

    companion object {
        // Bit flags used as UserProfileChange.action
        const val Update = 1
        const val ResetProfile = 2
        const val Refresh = 4
        const val Load = 8
        // All is 1|2|4|8, with every flag set.
        const val All = 15

        @JvmStatic
        fun observeAll(repository: UserProfileRepository): Observable<UserProfileChange> {
            return repository.observeChanges(All)
        }
    }

    /**
     * Answers true for changes whose profile reports isValid.
     */
    object ValidProfileFilter : Function<UserProfileChange, Boolean> {
        @Throws(Exception::class)
        override fun apply(change: UserProfileChange): Boolean {
            return change.userProfile.isValid
        }
    }
}
