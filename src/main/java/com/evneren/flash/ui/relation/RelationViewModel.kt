/*
 * Backs a fans/follows list: its paged loader fetches fans for targetUid when listType is 1 and
 * follows otherwise. A follow tap does one of three things: it re-emits an already-followed user,
 * parks the user until login, or sends a follow request. The request's progress, success and
 * failure are written into isFollowed and pushed through profileSubject as a pair of list index
 * and profile. Login updates and repository follow-state changes are observed on the main thread,
 * and all subscriptions share one CompositeDisposable that is disposed in onCleared.
 */
package com.evneren.flash.ui.relation

import android.view.View
import androidx.lifecycle.ViewModel
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.UserRelationRepo
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.user.AnchorUser
import com.evneren.flash.ui.base.PagedListData
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.lib.core.utils.ToastUtils

open class RelationViewModel(
    private val relationshipRepo: UserRelationRepo,
    private val userRepo: UserRepo,
    private val currentUser: UserProfileRepository
) : ViewModel() {

    private var targetUid: String = ""
    var listType = 0

    val adapter: PagedListData<AnchorUser>
    val profileSubject =
        EventLiveData<Pair<Int, UserProfile>>()
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Holds the one user whose follow waits on login; another tap before login replaces it.
     */
    private var pendingProfile: UserProfile? = null

    init {
        adapter = PagedListData(loader = { page, pagesize ->
            // 1: 粉丝列表, 其它: 关注列表
            if (listType == 1) {
                relationshipRepo.getFans(targetUid, page, pagesize)
            } else
                relationshipRepo.getFollows(targetUid, page, pagesize)
        })
        disposables.add(
            currentUser.observeChanges(UserProfileRepository.Update)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer<Any> {
                    // Every profile update reaches here, and it returns at once when nothing is
                    // pending.
                    val profile = pendingProfile ?: return@Consumer
                    sendFollowRequest(profile)
                    pendingProfile = null
                })
        )
        // Each pair is (userId, state), and distinctUntilChanged drops an immediate repeat of the
        // same pair.
        disposables.add(
            relationshipRepo.followChanges
                .distinctUntilChanged()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer<Pair<String, Int>> { state ->
                    applyFollowState(state)
                })
        )
    }

    fun isCurrentUser() = currentUser.userProfile.userId == targetUid

    fun loadFollowList(uid: String, listType: Int) {
        this.targetUid = uid
        this.listType = listType
        // The fields are set first because the loader reads targetUid and listType each time it
        // runs.
        adapter.refresh()
    }

    /**
     * 点击了关注/已关注
     */
    fun onFollowClick(view: View, user: UserProfile) {
        if (user.isFollowed == 1) {
            emitProfile(user)
            return
        }
        if (!userRepo.isLoggedIn()) {
            AppRouter.openLogin(view.context)
            pendingProfile = user
            return
        }
        sendFollowRequest(user)
    }

    // 发送关注请求并更新状态
    private fun sendFollowRequest(user: UserProfile) {
        // State 2 shows the in-progress label and disables the row's button until the request
        // settles.
        user.isFollowed = 2
        emitProfile(user)
        disposables.add(relationshipRepo.follow(user.userId)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnError(io.reactivex.functions.Consumer<Throwable> {
                // On failure the state returns to 0 and is re-emitted; the empty error consumer
                // below keeps the error from going unhandled.
                ToastUtils.show(ExceptionUtils.getMessage(it, "关注失败"))
                user.isFollowed = 0
                emitProfile(user)
            })
            .subscribe(io.reactivex.functions.Consumer<Boolean> {
                if (it) {
                    ToastUtils.show("关注成功")
                    user.isFollowed = 1
                    emitProfile(user)
                }
            }, io.reactivex.functions.Consumer<Throwable> { }))
    }

    /**
     * indexOf gives -1 when the profile is not among the loaded items.
     */
    private fun emitProfile(profile: UserProfile) {
        profileSubject.setValue(
            adapter.items.indexOf(profile) to profile)
    }

    /** 关注状态改变时,同步列表中的用户 */
    private fun applyFollowState(data: Pair<String, Int>) {
        // Users not in the loaded list are ignored.
        val user = adapter.items.find { it.userId == data.first } ?: return
        user.isFollowed = data.second
        profileSubject.setValue(adapter.items.indexOf(user) to user)
    }

    override fun onCleared() {
        // This also cancels any follow request still in flight.
        disposables.dispose()
        super.onCleared()
    }
}
