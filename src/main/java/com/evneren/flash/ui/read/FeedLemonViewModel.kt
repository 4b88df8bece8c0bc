/*
 * Tracks the lemon reaction on one feed item: each tap is counted, and the first tap on an item
 * whose hasGiveLemon is 0 sends one request whose successful reply raises the count shown through
 * lemonLive. clickLive shows the taps counted so far. pendingGiveTask reports them to analytics
 * and resets the count 1.5 seconds after the last tap, when a tap lands on another feed, when the
 * user profile updates, or when the ViewModel is cleared. setFeedData must come first, because
 * giveLemon returns false while there is no current feed.
 */
package com.evneren.flash.ui.read

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.cyvario.data_sdk.api.UserProfileRepository
import com.evneren.flash.R
import com.evneren.flash.config.AppRouter
import com.evneren.flash.data.repository.AbTestRepository
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.data.repository.FeedbackApiHolder
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.model.LemonForm
import com.evneren.flash.model.feed.FeedData
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import java.util.concurrent.atomic.AtomicInteger

class FeedLemonViewModel(
    private val lemonRepo: FeedbackApiHolder,
    private val feedRepo: FeedRepository,
    private val currentUser: UserProfileRepository,
    private val userRepo: UserRepo
): ViewModel() {

    var currentFeed: FeedData? = null
    private val lemonData = MutableLiveData<Int>()
    val lemonLive: LiveData<Int> = lemonData
    private val clickData = MutableLiveData<Int>()
    val clickLive: LiveData<Int> = clickData
    /**
     * Taps since the last report; giveLemon increments it and pendingGiveTask takes it and resets
     * it to zero.
     */
    private var clickCount = AtomicInteger(0)
    /**
     * The feed that the counted taps belong to, so a tap on another feed can report the old feed's
     * taps first.
     */
    private var lemonFeed: FeedData? = null
    private val handler = Handler()
    internal var pramsMap = AbTestRepository.getRecAbTestParams()


    fun setFeedData(feedData: FeedData?) {
        if (feedData != null) {
            // Prefers the repository's instance, so later lemonCount changes also land on the copy
            // the repository holds.
            currentFeed = feedRepo.findFeedById(feedData.id) ?: feedData
            lemonData.value = currentFeed?.lemonCount ?: 0
        } else {
            currentFeed = null
        }
    }

    fun giveLemon(): Boolean {
        val feedData = currentFeed ?: return false
        // Reports the previous feed's taps at once, before lemonFeed is reassigned to the new
        // feed.
        if (lemonFeed != null && lemonFeed?.id != feedData.id) {
            handler.removeCallbacks(pendingGiveTask)
            pendingGiveTask.run()
        }
        lemonFeed = feedData
        // Counted before the login check, so a tap made while logged out is still reported by the
        // next run of pendingGiveTask.
        clickCount.incrementAndGet()
        if (!userRepo.isLoggedIn()) {
            AppRouter.openLogin()
            return false
        }
        val count = clickCount.get()
        // Tap 100 returns false without updating clickLive or restarting the timer, so the display
        // stays at 99 until the report already scheduled runs.
        if (count > 99) {
            return false
        }
        clickData.value = count
        handler.removeCallbacks(pendingGiveTask)
        // Each tap restarts the 1500 ms window: taps at 0 ms and 1000 ms are reported together at
        // 2500 ms.
        handler.postDelayed(pendingGiveTask, 1500)
        if (feedData.hasGiveLemon == 0) {
            // Flagged before the request is sent, so further taps in the burst never send a second
            // request while this one runs; only a request that errors clears it so a later tap
            // retries (a reply with isSuccess false leaves it set).
            feedData.hasGiveLemon = 1
            val form = LemonForm(feedData.type, feedData.id, 1)
            val accessToken = lemonRepo.tokenStorage.getToken().accessToken
            if (accessToken.isNotBlank()) {
                form.accessToken = accessToken
            }
            lemonRepo.api.giveLemon(form)
                .map { it.isSuccess }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LemonGiveConsumer(feedData), Consumer<Throwable> { feedData.hasGiveLemon = 0 })
        }
        return true
    }

    private val disposable = CompositeDisposable()
    init {
        disposable.add(currentUser.observeChanges(UserProfileRepository.Update)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // A profile update, such as a login after a counted tap, reports the pending taps
                // without waiting for the timer.
                if (clickCount.get() != 0) {
                    pendingGiveTask.run()
                }
            })
        )
    }

    override fun onCleared() {
        // Reports pending taps before the subscriptions are disposed, so a burst in progress is
        // not lost.
        pendingGiveTask.run()
        disposable.dispose()
        super.onCleared()
    }

    // Reports the clicks collected since the last run and resets the counter
    private val pendingGiveTask = Runnable {
        val feedData = lemonFeed ?: return@Runnable
        clickData.value = 0
        val clicks = clickCount.getAndSet(0)
        if (clicks == 0) {
            return@Runnable
        }
        // For example, 3 taps are reported as continuous_point with the count "3", and 1 tap as
        // single_point.
        val clickType = if (clicks > 1) "continuous_point" else "single_point"
        BiTracker.trackPageClick("201", "draw",
            "lenmon_pick", pramsMap, feedData.authorId ?: "", clickType, clicks.toString(),
            feedData.id, feedData.type.toString(), feedData.recPackageId.toString())
        BiUtil.trackClick("click_010", elementId = R.id.btnLemon, value = arrayOf(clicks, feedData.id, feedData.type, feedData.recPackageId))
    }

    private inner class LemonGiveConsumer<T>(private val feed: FeedData) : Consumer<T> {
        override fun accept(t: T) {
            // Only a reply of false is skipped; any value that is not a Boolean counts as a
            // success.
            if (t is Boolean && !t) {
                return
            }
            feed.lemonCount += 1
            // Keeps the repository's copy in step when it is a different object from feed.
            feedRepo.findFeedById(feed.id)?.lemonCount = feed.lemonCount
            lemonData.value = feed.lemonCount
        }
    }
}
