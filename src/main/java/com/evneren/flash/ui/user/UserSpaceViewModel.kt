/*
 * Keeps the state of a user's space screen as LiveData that the screen observes. loadSpaceInfo
 * fetches the SpaceInfo for userId, publishes it on the main thread, and turns any failure into a
 * one-shot error message. followUser changes the cached SpaceInfo in place and publishes it again,
 * with no network call. Every subscription goes into one CompositeDisposable, which onCleared
 * disposes.
 */
package com.evneren.flash.ui.user

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.data.repository.UserRelationRepo
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.data.repository.UserSpaceRepository
import com.evneren.flash.model.user.SpaceInfo
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.utils.ExceptionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * 获取用户信息
 */
class UserSpaceViewModel(
    val userRepo: UserRepo,
    private val userSpaceRepo: UserSpaceRepository,
    val relationshipRepo: UserRelationRepo,
    private val currentUser: UserProfileRepository
) : ViewModel() {
    val userProfile = MutableLiveData<UserProfile>()
    val userTags = MutableLiveData<List<String>>()
    private val disposables = CompositeDisposable()
    var userId = ""
    val spaceInfo = MutableLiveData<SpaceInfo>()
    val followed = MutableLiveData<Boolean>()
    val errorMessage = EventLiveData<String>()
    var retryCount = 0
    var nickname = ""
    var avatarUrl = ""

    fun loadSpaceInfo() {
        // userId must be set before this is called; while it is blank, no request is made.
        if (userId.isBlank()) return

        disposables.add(userSpaceRepo
            .getSpaceInfo(userId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(Consumer {
                // The message is posted here, before the error reaches the empty error consumer
                // below, which swallows it so RxJava does not report it as unhandled.
                errorMessage.setValue(ExceptionUtils.getMessage(it, "加载失败了"))
            })
            .subscribe(Consumer {
                // followed holds the inverse of isFollowed: 0 gives true and 1 gives false.
                // followUser keeps the same mapping.
                followed.value = it.isFollowed == 0
                spaceInfo.value = it
            }, Consumer<Throwable> { }))
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun followUser() {
        // Nothing has loaded yet, so there is nothing to update.
        val oldValue = spaceInfo.value ?: return
        // This guard stops a repeated call from counting the same follow twice.
        if (oldValue.isFollowed == 1) return
        // The object is changed in place and then assigned again, so observers are notified. For
        // example, fansNum 10 becomes 11 and isFollowed becomes 1.
        oldValue.fansNum += 1
        oldValue.isFollowed = 1
        followed.value = false
        spaceInfo.value = oldValue
    }

    /**
     * Adapts followUser to an Rx Consumer, so any emitted value, whatever it is, triggers a local
     * follow update.
     */
    class FollowConsumer(private val viewModel: UserSpaceViewModel) :
        Consumer<Any> {
        override fun accept(ignored: Any) {
            viewModel.followUser()
        }
    }
}
