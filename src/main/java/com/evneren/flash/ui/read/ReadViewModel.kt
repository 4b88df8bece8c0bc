package com.evneren.flash.ui.read

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.ClaimRepo
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.data.repository.UserRelationRepo
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.data.repository.VoteRepository
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.analytics.BiTracker
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import com.evneren.flash.ui.read.v3.ReadViewModel as V3ReadViewModel

/**
 * One work in the current reader (ReadFragment). Loading the work by its type, follow, live,
 * collect, bgm, vote and read-time reporting are the v3 reader's; this adds what the current
 * reader's page shows besides: the danmaku switch, the description toggle, the comment input, the
 * like animation, the share sheet and the source work. Built by ReadViewModelFactory.
 */
class ReadViewModel(
    feedRepo: FeedRepository,
    userRepo: UserRepo,
    currentUser: UserProfileRepository,
    context: Context,
    relationshipRepo: UserRelationRepo,
    appPreference: AppPreferencesImpl,
    claimRepo: ClaimRepo,
    sharedPreferences: SharedPreferences,
    voteRepo: VoteRepository
) : V3ReadViewModel(
    feedRepo, userRepo, currentUser, context, relationshipRepo, appPreference, claimRepo,
    sharedPreferences, voteRepo
) {
    /** The danmaku layer and the comment bar are shown. */
    val danmuEnabledLive = MutableLiveData<Boolean>(true)
    /** The follow button shows while the author is not followed (followLive 0). */
    val followVisibleLive: LiveData<Boolean> = Transformations.map(followLive) { it == 0 }
    /** A like went through: the like animation plays. */
    val likeAnimLive = MutableLiveData<Boolean>()
    val videoUrlLive: LiveData<String> = Transformations.map(videoLive) { it.videoUrl }
    /** Title and text show; a tap on the content toggles them. */
    val descriptionVisibleLive = MutableLiveData<Boolean>(true)
    /** The comment input to open: 1 keyboard, 2 emoji; 0 closes it. */
    val commentInputLive = MutableLiveData<Int>()
    /** The source work to open; cleared once opened. */
    val sourceFeedLive = MutableLiveData<FeedData?>()
    val toastLive = MutableLiveData<String>()
    val shareDialogLive = MutableLiveData<Boolean>()

    /** The user paused the bgm with its cover button. */
    var bgmPaused = false
    /** When the creation tip last expanded; 0 before it has. */
    var elapsedMillis = 0L
    var isPageStart = false
    var loadStarted = false
    var prepared = false
    var safeSet = false

    fun buildStatParams(): Map<String, String> = getReportParams()

    fun setDanmuEnabled(enable: Boolean) {
        danmuEnabledLive.value = enable
    }

    fun onUserClicked() {
        descriptionVisibleLive.value = descriptionVisibleLive.value != true
    }

    fun hasBgm(): Boolean = !bgmTitleLive.value.isNullOrEmpty()

    fun setBgmPlaying(playing: Boolean) {
        applyBgm(playing && !bgmPaused)
    }

    fun pauseBgm() {
        applyBgm(false)
    }

    fun reload() {
        errorLive.value = null
        loadByType()
    }

    /** Milliseconds read since the page started, sent with a comment. */
    fun getReadElapsedMillis(): Long = if (startTime > 0) System.currentTimeMillis() - startTime else 0L

    fun onPageStart() {
        readTimerRunning = true
        playBgmIfReady()
        reportReadDraw()
    }

    fun onResumeStats() {
        if (!readTimerRunning) {
            startTime = System.currentTimeMillis()
            readTimerRunning = true
        }
    }

    fun onHidden() {
        stopReadTimer()
        isPageStart = false
    }

    /** The video plays: the cover over it goes. */
    fun onPlaying() {
        clearCoverIfEmpty()
    }

    fun showCommentInput(type: Int = 1) {
        if (!userRepo.isLoggedIn()) {
            AppRouter.openLogin()
            return
        }
        commentInputLive.value = type
    }

    fun shareFeed() {
        shareDialogLive.value = true
    }

    /** Closes the share sheet (after its report, download, create or delete item). */
    fun hideRefresh() {
        shareDialogLive.value = false
    }

    /** Collecting a work is claiming it: opens the claim form for the work. */
    fun toggleCollect() {
        val feed = feedData ?: return
        if (!userRepo.isLoggedIn()) {
            AppRouter.openLogin()
            return
        }
        AppRouter.openClaimForm(getApplication(), feed.type, feed.id, feed.authorId ?: "", feed.recPackageId)
    }

    fun likeFeed() {
        val feed = feedData ?: return
        if (feed.liked) return
        if (!userRepo.isLoggedIn()) {
            AppRouter.openLogin()
            return
        }
        feedRepo.likeFeed(feed)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe(Consumer {
                feed.liked = true
                feed.likedCount = feed.likedCount + 1
                likedLive.value = true
                likeAnimLive.value = true
            }, Consumer {
                CrashReport.postCatchedException(it)
                toastLive.value = ExceptionUtils.getMessage(it, "点赞失败，请稍候再试")
            })
        BiTracker.trackPageLike("201", "draw", "liking", getReportParams(), feed.id, feed.type.toString(), feed.recPackageId + "")
    }

    /** Follow state 2 (sending) is set by the caller; the answer sets 1, a failure 0. */
    fun followUser(userId: String) {
        relationshipRepo.follow(userId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe(Consumer { followLive.value = if (it) 1 else 0 }, Consumer {
                followLive.value = 0
                toastLive.value = ExceptionUtils.getMessage(it, "关注失败")
            })
    }

    /** Opens the work this one was made from (source id and type from the release content). */
    fun openSource() {
        val id = pendingId ?: return
        if (id.isEmpty()) return
        sourceFeedLive.value = FeedData(id, type = readProgress)
    }
}
