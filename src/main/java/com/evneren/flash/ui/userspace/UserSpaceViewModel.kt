package com.evneren.flash.ui.userspace

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvario.data_sdk.api.UserProfileChange
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.UserProfile
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.data.repository.BannerRepository
import com.evneren.flash.data.repository.ChargeRepository
import com.evneren.flash.data.repository.UnreadRepository
import com.evneren.flash.data.repository.UserRelationRepo
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.data.repository.UserSpaceRepository
import com.evneren.flash.model.BannerData
import com.evneren.flash.model.user.AnchorInfo
import com.evneren.flash.model.user.SpaceInfo
import com.evneren.flash.ui.relation.RelationshipActivity
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.formatCount
import com.evneren.lib.core.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/**
 * The user space screen (own or another user's): space info, follow state, tags, banners. The
 * argument order is the one of UserSpaceViewModelFactory.
 */
class UserSpaceViewModel(
    val userRepo: UserRepo,
    private val userSpaceRepo: UserSpaceRepository,
    val currentUser: UserProfileRepository,
    val relationshipRepo: UserRelationRepo,
    private val chargeRepo: ChargeRepository,
    private val bannerRepo: BannerRepository,
    val context: Context,
    private val unreadRepo: UnreadRepository,
    private val abTestRepo: AbTestRepository
) : ViewModel() {

    val disposables = CompositeDisposable()

    /** The user whose space is shown; blank in one's own space until the profile is known. */
    var userId = ""

    /** True in one's own space. */
    var isSelf = false

    val isOwner: Boolean
        get() = isSelf

    /** Time of the last accepted refresh; 0 makes the next refresh run at once. */
    var lastRefreshTime = 0L

    var anchorInfo: AnchorInfo? = null

    val spaceInfo = MutableLiveData<SpaceInfo>()
    val receiveLabel = MutableLiveData<CharSequence>()
    val lemonCountText = MutableLiveData<CharSequence>()

    /** 0: idle, 1: follow request running, 2: unfollow request running. */
    val followButtonState = MutableLiveData<Int>()
    val signatureData = MutableLiveData<String>()
    val tagListData = MutableLiveData<List<CharSequence>>()

    /** first: own space, second: the user id the page fragments load. */
    val followResult = MutableLiveData<Pair<Boolean, String>>()

    /** 1: loading, 5: loaded, -1: failed. */
    val loadingState = MutableLiveData<Int>()

    /** Shows the publish tip in one's own space when no work is released yet. */
    val followEnabledData = MutableLiveData<Boolean>()
    val bannerList = MutableLiveData<List<BannerData>>()
    val fansRedDot = MutableLiveData<Boolean>()

    fun refreshDefault() {
        refresh(true)
    }

    /**
     * An unforced call within REFRESH_INTERVAL of the last accepted one does nothing.
     */
    fun refresh(force: Boolean = false) {
        val now = System.currentTimeMillis()
        if (!force && now - lastRefreshTime < REFRESH_INTERVAL) return
        val id = if (isSelf) currentUser.getUserProfile().userId else userId
        // One's own space needs a signed-in user (the signed-out one's id is "-1").
        if (id.isBlank() || isSelf && !currentUser.getUserProfile().isValid) return
        lastRefreshTime = now
        userId = id
        // Posted only on change, since the observer rebuilds the page fragments.
        val state = isSelf to id
        if (followResult.value != state) followResult.value = state
        loadingState.value = 1
        disposables.add(userSpaceRepo.getSpaceInfo(id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                applySpaceInfo(it)
                loadingState.value = 5
            }, Consumer {
                // The time is cleared so the next resume tries again.
                lastRefreshTime = 0L
                loadingState.value = -1
            }))
        if (isSelf) {
            disposables.add(bannerRepo.getBannerList(BANNER_TYPE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { bannerList.value = it }, Consumer { }))
        }
    }

    private fun applySpaceInfo(info: SpaceInfo) {
        anchorInfo = info.anchorInfo
        spaceInfo.value = info
        receiveLabel.value = context.getString(R.string.text_userspace_receive_lemon)
        lemonCountText.value = context.getString(R.string.text_userspace_lemon_count, info.giveLemonNum.formatCount())
        signatureData.value = info.signature ?: ""
        tagListData.value = info.getTagList()
        followEnabledData.value = isSelf && info.releaseContentNum == 0
    }

    /**
     * Follows or unfollows the shown user; when logged out, opens login instead.
     */
    fun onFollowClick(view: View) {
        val info = spaceInfo.value ?: return
        if (followButtonState.value ?: 0 != 0) return
        if (!userRepo.isLoggedIn()) {
            AppRouter.openLogin(view.context)
            return
        }
        val follow = info.isFollowed != 1
        followButtonState.value = if (follow) 1 else 2
        val request = if (follow) relationshipRepo.follow(info.userId) else relationshipRepo.unfollow(info.userId)
        disposables.add(request
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                followButtonState.value = 0
                if (it) {
                    info.isFollowed = if (follow) 1 else 0
                    info.fansNum += if (follow) 1 else -1
                    spaceInfo.value = info
                }
            }, Consumer {
                followButtonState.value = 0
                ToastUtils.show(ExceptionUtils.getMessage(it, if (follow) "关注失败" else "取消关注失败"))
            }))
    }

    /**
     * Opens the follow list (tab 0) or the fans list (tab 1) of the shown user.
     */
    fun openUserList(view: View, tab: Int = 0) {
        if (tab == 1) fansRedDot.value = false
        view.context.startActivity(Intent(view.context, RelationshipActivity::class.java)
            .putExtra("isMaster", isSelf)
            .putExtra("uid", userId)
            .putExtra("tab", tab))
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /** The profile of a change. */
    object ExtractValueMapper : Function<UserProfileChange, UserProfile> {
        override fun apply(change: UserProfileChange): UserProfile = change.userProfile
    }

    /** A profile that is loaded or changed reloads one's own space at once. */
    class ProfileLoadObserver(private val viewModel: UserSpaceViewModel) : Consumer<UserProfile> {
        override fun accept(profile: UserProfile) {
            if (viewModel.isSelf) viewModel.refresh(true)
        }
    }

    /** Passes refreshes only in one's own space. */
    class SelfProfileFilter(private val viewModel: UserSpaceViewModel) : Predicate<UserProfile> {
        override fun test(profile: UserProfile): Boolean = viewModel.isSelf
    }

    class RefreshObserver(private val viewModel: UserSpaceViewModel) : Consumer<UserProfile> {
        override fun accept(profile: UserProfile) {
            viewModel.refresh(true)
        }
    }

    /** A follow or profile change elsewhere lets the next refresh run at once. */
    class FollowSuccessObserver(private val viewModel: UserSpaceViewModel) : Consumer<UserProfile> {
        override fun accept(profile: UserProfile) {
            viewModel.lastRefreshTime = 0L
        }
    }

    companion object {
        private const val REFRESH_INTERVAL = 5000L
        private const val BANNER_TYPE = "3"
    }
}
