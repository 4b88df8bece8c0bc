/*
 * Keeps the current profile in memory, persists it as JSON through ProfileStorage and broadcasts
 * each change. Construction loads the saved JSON on an io thread. Update, reset, refresh and that
 * load all go through saveProfile, which sets the field, queues the write on the single scheduler
 * and emits the action on actionSubject. observeChanges filters those actions by bit mask and
 * pairs each one with the profile held at emission time.
 */
package com.cyvario.data_sdk.api

import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import com.cyvario.data_sdk.model.UserProfile
import com.google.gson.Gson

@SuppressLint("CheckResult")
class UserProfileRepositoryImpl(
    private val storage: ProfileStorage,
    private val gson: Gson
) : UserProfileRepository() {
    private val actionSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * Starts as the default profile until the background load or a first change replaces it.
     */
    private var currentProfile: UserProfile =
        UserProfile.defaultUser()
    private var profileChanged = false

    init {
        Observable.just(1).subscribeOn(Schedulers.io()).map(object : Function<Int, UserProfile> {
            @Throws(Exception::class)
            override fun apply(integer: Int): UserProfile {
                // With no saved JSON the result is the default profile, which is still emitted as
                // a Load.
                return if (storage.getSavedJson() == null)
                    UserProfile.defaultUser()
                else
                    gson.fromJson(storage.getSavedJson(), UserProfile::class.java)
            }
        }).subscribe(Consumer { userProfile -> saveProfile(userProfile, Load) })
    }

    override fun getUserProfile(): UserProfile {
        return currentProfile
    }

    override fun updateProfile(profile: UserProfile) {
        saveProfile(profile, Update)
    }

    override fun resetProfile() {
        saveProfile(UserProfile.defaultUser(), ResetProfile)
    }

    override fun refreshProfile(profile: UserProfile) {
        saveProfile(profile, Refresh)
    }

    private fun saveProfile(profile: UserProfile, action: Int) = synchronized(this) {
        // A Load arriving after any update, reset or refresh is dropped, so the slower startup
        // read never overwrites a newer profile.
        if (action == Load && profileChanged) return
        if (action != Load) profileChanged = true
        persistProfile(profile)
        actionSubject.onNext(action)
    }

    private fun persistProfile(profile: UserProfile) {
        currentProfile = profile
        // Writes run on Schedulers.single(), one at a time in submission order, so the last saved
        // profile is the last one written.
        Observable.just(profile).map(Function {
            gson.toJson(it)
        }).subscribeOn(Schedulers.single())
            .subscribe(Consumer { storage.saveJson(it) })
    }

    override fun observeChanges(action: Int): Observable<UserProfileChange> {
        return actionSubject.filter(ActionMatcher(action))
            .map<UserProfileChange>(Function {
                UserProfileChange(
                    currentProfile,
                    it
                )
            })
            .compose(ActionTransformer())
    }

    // An action of 0 or All matches every change.
    private class ActionMatcher internal constructor(private val action: Int) : Predicate<Int> {
        @Throws(Exception::class)
        override fun test(integer: Int): Boolean {
            // Example: action 5 (Update|Refresh) matches 4, since 4 and 5 is 4, but not 2, since 2
            // and 5 is 0.
            return action == 0 || action == All || (integer and action) != 0
        }
    }

    // Each new subscriber also receives the current profile right after subscribing.
    private inner class ActionTransformer : ObservableTransformer<UserProfileChange, UserProfileChange> {
        override fun apply(upstream: Observable<UserProfileChange>): ObservableSource<UserProfileChange> {
            return object : Observable<UserProfileChange>() {
                override fun subscribeActual(observer: Observer<in UserProfileChange>) {
                    // The extra Load reaches the observer right after the upstream subscription,
                    // whatever mask was asked for, so even a mask without Load receives it.
                    upstream.subscribe(observer)
                    observer.onNext(
                        UserProfileChange(
                            currentProfile,
                            Load
                        )
                    )
                }
            }
        }
    }
}
