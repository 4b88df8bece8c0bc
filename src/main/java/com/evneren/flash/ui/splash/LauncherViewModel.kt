/*
 * Drives app startup behind the splash screen and exposes its progress as a stream of integer
 * states. Construction sets up the web engine, an HTTP response cache and ads, and configures the
 * share platforms a second later. Each handled intent either runs the install check with retries,
 * which ends in startMain or an error state, or goes straight to startMain once main has started
 * in this process. startMain refreshes data, holds the splash for a minimum time and then emits
 * STATE_FINISHED.
 */
package com.evneren.flash.ui.splash

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.http.HttpResponseCache
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import cn.almenex.common.utils.Logger
import com.evneren.flash.config.AdSdkManager
import com.evneren.flash.config.AppDirectories
import com.evneren.flash.config.AppRouter
import com.evneren.flash.config.HttpClientProvider
import com.evneren.flash.data.repository.ChannelRewardConfig
import com.evneren.flash.data.repository.ConfigRepository
import com.evneren.flash.data.repository.EmojiRepository
import com.evneren.flash.data.repository.FeedCateRepository
import com.evneren.flash.data.repository.FeedRepository
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.utils.MixAudioUtils
import com.evneren.flash.utils.UriDispatcher
import com.evneren.lib.push.PushLib
import com.tencent.smtt.sdk.QbSdk
import java.io.File
import java.util.concurrent.TimeUnit

class LauncherViewModel (
    val userRepo: UserRepo,
    private val feedRepo: FeedRepository,
    private val configRepo: ConfigRepository,
    private val emojiRepo: EmojiRepository,
    private val feedCateRepo: FeedCateRepository,
    val appRepo: ChannelRewardConfig,
    private val context: Context,
    private val fileConfig: AppDirectories,
    okHttpClientProvider: HttpClientProvider
) : ViewModel(), StateSource, IntentConsumer {
    companion object {
        /**
         * State codes consumed by LauncherActivity; only equality matters, and observeState drops
         * repeats.
         */
        const val STATE_ERROR = -1
        const val STATE_INIT = 1
        const val STATE_FINISHED = 4

        internal fun getStateSubject(viewModel: LauncherViewModel): PublishSubject<Int>
                = viewModel.stateSubject
        internal fun proceedToMain(viewModel: LauncherViewModel) = viewModel.startMain()
        private fun ensurePushOn() {
            if (!PushLib.isPushTurnedOn) {
                PushLib.turnOnPush()
            }
        }

        /**
         * Lives in the companion, so it is shared by every view model instance for the life of the
         * process, and once set, later intents skip the install check.
         */
        private var mainStarted = false

        /**
         * Opens home unless URI dispatch is suspended, then always tries to dispatch pending URIs;
         * any exception from that dispatch is dropped so the splash still closes.
         */
        @JvmStatic
        fun prepareApp(context: Context) {
            if (!UriDispatcher.isDispatchSuspended()) {
                AppRouter.startHome(context)
            }
            try {
                UriDispatcher.dispatchPending(context)
            } catch (e: Exception) {
            }
        }
    }

    init {
        MixAudioUtils.disableStaticBooleanFlag()
        QbSdk.initX5Environment(context, null)
        val cacheDir = File(fileConfig.cacheDir, "http")

        // The cache is installed only when the directory exists or can be created, and 80 * 1024 *
        // 1024 gives a limit of 83,886,080 bytes.
        if (cacheDir.exists() || cacheDir.mkdirs()) {
            HttpResponseCache.install(cacheDir, 80 * 1024 * 1024L )
        }

        // Share platforms are configured one second after construction, on the main thread.
        Observable.timer(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ShareInitializer)

        AdSdkManager.initAdSdk(context, okHttpClientProvider)
    }

    /**
     * Set to false after the first install check, so only later checks announce STATE_INIT again.
     */
    private var firstRun = true

    private var startTime: Long = 0L

    /**
     * A PublishSubject keeps no last value, so subscribers only see states emitted after they
     * subscribe.
     */
    private val stateSubject: PublishSubject<Int> = PublishSubject.create()

    val stateSource: StateSource = this

    val intentHandler: IntentConsumer = this

    override fun observeState(): Observable<Int> {
        // Each call builds its own filtered stream, so consecutive equal states, such as two
        // errors in a row, reach a subscriber once.
        return stateSubject.distinctUntilChanged()
    }

    override fun handleIntent(intent: Intent) {
        Logger.info("LauncherViewModel", "intent:$intent")
        intent.extras?.keySet()?.forEach{
            val extraObj = intent.extras?.get(it) ?: ""
            Logger.debug("LauncherViewModel", "intent: extras: $it=$extraObj, ${extraObj.javaClass}")
        }

        // The minimum splash time in startMain is measured from this moment.
        startTime = SystemClock.elapsedRealtime()

        if (mainStarted) {
            startMain()
        } else {
            if (!firstRun) {
                stateSubject.onNext(STATE_INIT)
            }
            firstRun = false
            // Install check, retried up to three times before reporting an error
            Observable.just(STATE_INIT)
                .flatMap(InstallCheck(this), Int.MAX_VALUE)
                .retry(3)
                .doOnError(FailureReporter(this))
                .subscribe(ProceedAction(this), Consumer<Throwable> { })
        }
        // URI handling runs for every intent right away, without waiting for the install check to
        // finish.
        UriDispatcher.handleIntent(intent)
    }

    @SuppressLint("CheckResult")
    private fun startMain() {
        configRepo.refreshConfigs()
        emojiRepo.refreshEmojiPackages()
        feedCateRepo.refreshFeed()
        // Keep the splash screen for the configured minimum time
        val elapsedMs = SystemClock.elapsedRealtime() - startTime
        // For example, a configured delay of 2000 ms with 500 ms already elapsed waits 1500 ms,
        // and if the elapsed time exceeds the delay, finishing is immediate.
        val delay = appRepo.getDelay() - elapsedMs
        if (delay > 0L) {
            // The timer fires on RxJava's computation scheduler, so the state is emitted off the
            // main thread, and the activity moves it back with observeOn.
            Observable.timer(delay, TimeUnit.MILLISECONDS)
                .subscribe(Consumer { getStateSubject(this).onNext(STATE_FINISHED) })
        } else {
            stateSubject.onNext(STATE_FINISHED)
        }
        ensurePushOn()
        // Set only when startMain runs, and from then on handleIntent calls startMain directly.
        mainStarted = true
    }
}
