package com.evneren.flash.ui.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.data.repository.FeedCateRepository
import com.evneren.flash.data.repository.UnreadRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.FeedCateData
import com.evneren.flash.model.FloatWindowData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * The home feed tabs (activity-scoped, shared by HomeActivity and FeedCateFragment): the
 * categories, the login state and avatar of the title bar, and the floating activity window.
 * The argument order is the one of FeedViewModelFactory.
 */
class FeedViewModel(
    private val feedCateRepo: FeedCateRepository,
    private val currentUser: UserProfileRepository,
    private val userRepo: UserRepo,
    private val unreadRepo: UnreadRepository
) : ViewModel() {

    private val disposables = CompositeDisposable()

    val cateList = MutableLiveData<List<FeedCateData>>()
    val avatarUrl = MutableLiveData<String?>()
    val loginState = MutableLiveData<Boolean>()
    val floatWindow = MutableLiveData<FloatWindowData?>()

    /** Set true by an avatar tap while logged in; the home screen then shows the user space. */
    val loginRequest = MutableLiveData<Boolean>()

    init {
        // feedSubject replays the cached (or default) categories first, then the fetched ones.
        disposables.add(feedCateRepo.feedSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { cateList.value = it }))
        disposables.add(currentUser.observeChanges(UserProfileRepository.All)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { applyLoginState() }))
        disposables.add(unreadRepo.observeUnread()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { floatWindow.value = it.floatWindowActivity }, Consumer { }))
        applyLoginState()
        feedCateRepo.refreshFeed()
    }

    fun isLoggedIn(): Boolean = userRepo.isLoggedIn()

    private fun applyLoginState() {
        val loggedIn = isLoggedIn()
        loginState.value = loggedIn
        avatarUrl.value = if (loggedIn) currentUser.getUserProfile().avatar else null
    }

    /**
     * A double tap on a tab asks that category's page to reload (FeedCateRepository.cateClickSubject).
     */
    fun onDoubleClick(position: Int) {
        val cate = cateList.value?.getOrNull(position) ?: return
        feedCateRepo.onCateClicked(cate)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
