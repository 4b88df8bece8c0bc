/*
 * Drives the comment and danmu screen: it loads a feed's comments page by page, turns them into
 * danmu items for danmuList, and sends new comments. Each non-empty page schedules the next load
 * five seconds later through LoadCommentsConsumer; refresh restarts at page 1, and a loading flag
 * keeps one request in flight. Comments written while logged out wait in pendingForms and are
 * resent when the user profile observer fires. Every subscription goes into one
 * CompositeDisposable that onCleared clears, which also cancels a pending delayed reload.
 */
package com.evneren.flash.ui.read

import android.annotation.SuppressLint
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.CommentRepo
import com.evneren.flash.data.repository.EmojiRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.CommentData
import com.evneren.flash.model.CommentWord
import com.evneren.flash.model.DanmuData
import com.evneren.flash.model.EmojiPackage
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.utils.EventLiveData
import com.evneren.flash.utils.ExceptionUtils
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.widget.emoji.EmojiHelper
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class CommentViewModel(
    private val commentRepository: CommentRepo,
    val userRepository: UserRepo,
    private val emojiRepository: EmojiRepository,
    private val currentUser: UserProfileRepository
) : ViewModel() {

    /**
     * Loading and sending return early while this is null; setFeed triggers the first refresh.
     */
    internal var feed: FeedData? = null
    /**
     * Id of the first danmu of the last non-empty page, passed back on the next load; refresh does
     * not reset it.
     */
    private var source: String? = null
    private var loading = false
    private var lastLoadTime = 0L
    private var page = 1

    val commentWords = MutableLiveData<List<CommentWord>>()

    val emojiPackages = MutableLiveData<List<EmojiPackage>>()

    private val disposables = CompositeDisposable()
    /**
     * Entries leave only on a successful send or a non-token error, so token failures stay queued.
     */
    private val pendingForms = mutableSetOf<CommentRepo.CommentForm>()
    var replyDanmu: DanmuData? = null
    val danmuList = EventLiveData<List<DanmuData>>()
    // 1: sending, 2: send failed, 3: sent
    private val sendStateData = MutableLiveData<Int>()
    val sendState: LiveData<Int> = sendStateData
    init {
        // Resends every queued form on each profile update, which is how a comment written before
        // login goes out afterwards.
        currentUser.observeChanges(UserProfileRepository.Update)
            .doOnSubscribe { disposables.add(it) }
            .subscribe {
                pendingForms.forEach { sendForm(it) }
            }

        loadEmojiPackages()

        // observe words list change.
        commentRepository.commentsSubject
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe { commentWords.value = ArrayList(it) }

        // Asks for the first page of recommended words only when the repository has no cached list
        // and holds no disposable.
        if (!commentRepository.hasCachedComments.get() && commentRepository.disposable == null) {
            // init common words list
            commentRepository.loadRecommendComments(1)
        }
    }

    fun setFeed(feed: FeedData?) {
        this.feed = feed
        if (this.feed != null) {
            refresh(false)
        }
    }

    fun refresh(force: Boolean = false) {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // An unforced call within five seconds of the last load start is ignored, e.g. last load
        // at 10000 ms and a call at 13000 ms returns; force skips the check.
        if (!force && (elapsedRealtime - lastLoadTime) < 5 * 1000) {
            return
        }
        page = 1
        loadComments()
    }

    /**
     * Keeps the current page instead of resetting it, so the chained reloads walk forward.
     */
    internal fun reloadComments() {
        loadComments()
    }

    private fun loadComments() {
        val feed = this.feed ?: return
        // Blocks overlapping requests; both the success and error handlers clear the flag.
        if (loading) {
            return
        }
        loading = true
        lastLoadTime = SystemClock.elapsedRealtime()

        commentRepository.loadComments(feed.type, feed.id, source, page)
            .map(CommentSplitFunction.instance)
            .map(CommentToDanmuFunction.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposables.add(it) }
            .subscribe({
                loading = false
                if (it.isNotEmpty()) {
                    // Stores the first item's id and advances page so the delayed reload fetches
                    // the following page; an empty page ends the chain.
                    source = it.first().id
                    danmuList.postValue(it)
                    page += 1

                    Observable.just(0).delay(5, TimeUnit.SECONDS)
                        .doOnSubscribe { disposables.add(it) }
                        .subscribe(LoadCommentsConsumer(this))
                }
            }, {
                CrashReport.postCatchedException(it)
                loading = false
            })
    }

    private fun sendForm(form: CommentRepo.CommentForm) {
        val feed = this.feed ?: return
        sendStateData.postValue(1)

        commentRepository.sendComment(form, feed)
            .doOnError {
                sendStateData.postValue(2)
                if (!ExceptionUtils.isTokenException(it)) {
                    pendingForms.remove(form)
                }
            }
            .doOnSubscribe { disposables.add(it) }
            .subscribe({
                sendStateData.postValue(3)
                pendingForms.remove(form)
                // Shows the sent comment at once, using the id from the server response and the
                // local message text.
                appendDanmu(DanmuData(it.data.id, form.message, 10, timeOffset = 0L, isActive = true))
            }, {
                // Already handled in doOnError.
            })
    }

    @SuppressLint("CheckResult")
    fun postComment(message: CharSequence, time: Long, actSceneMap: Map<String, String>) {
        if (message.isEmpty()) {
            return
        }
        val feed = this.feed ?: return

        val commentType = if (replyDanmu == null) "1" else "2"
        BiTracker.trackPageClick("201","draw", "comment", actSceneMap, commentType, feed.id, feed.type.toString(), feed.recPackageId.toString())

        val form = CommentRepo.CommentForm(feed.type, feed.id, message.toString(), time, replyDanmu?.id, replyDanmu?.content?.toString())
        // Queued before the login check, so after login the profile observer still finds it and
        // sends it.
        pendingForms.add(form)
        if (!userRepository.isLoggedIn()) {
            AppRouter.openLogin()
            return
        }

        sendForm(form)
    }

    fun loadEmojiPackages() {
        emojiRepository.loadLocalEmojiPackages()
            .flatMap {
                // Local packages are used when present; the remote fetch runs only for an empty
                // local list, and any error posts null.
                if (it.isEmpty())
                    emojiRepository.fetchEmojiPackagesRemote()
                else
                    Observable.just(it)
            }
            .doOnError { Log.e("CommentViewModel", "loadEmojiPackages", it); emojiPackages.postValue(null) }
            .doOnSubscribe { disposables.add(it) }
            .subscribe({ emojiPackages.postValue(it) }, { /* Already handled in doOnError. */ })
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    private fun appendDanmu(danmu: DanmuData) {
        if (EmojiHelper.isXEmojiTag(danmu.content)) {
            danmu.svgaUrl = EmojiHelper.getEmojiUrl(danmu.content.toString())
        }
        // 如果选中了某条评论，就以回复的形式插入
        replyDanmu?.apply {
            // The selected danmu is reposted as a replacement carrying the new reply; because
            // apply is inline, the return exits appendDanmu and skips the standalone post below.
            isReplace = true
            priority = 10
            if (replies == null)
                replies = mutableListOf(danmu)
            else
                replies?.add(danmu)
            danmuList.postValue(listOf(this))
            return
        }
        danmuList.postValue(listOf(danmu))
    }

    companion object {
        fun splitComment(comment: CommentData, outList: MutableList<CommentData>) {
            val replies = comment.comments
            // Threads with no reply list or at most four replies stay one entry.
            if (replies == null || replies.size <= 4) {
                outList.add(comment)
                return
            }
            // Longer threads become chunks of four, each a new CommentData with the same message,
            // id, user and time; e.g. 10 replies give ranges 0-4, 4-8 and 8-10, three entries.
            var i = 0
            val size = replies.size
            while (i < size) {
                // split every four.
                val end = i + 4
                val subList = replies.subList(i, if (end > size) size else end)
                val andSetReplies = CommentData(comment.message, comment.id, comment.userId, comment.time, subList)
                outList.add(andSetReplies)
                i = end
            }
        }
    }

}
