/*
 * Sets up the home screen's startup state. It combines the user profile stream with the stored
 * tokens into a flag in privacyDialogState, and it follows bandwidth changes to set
 * ResourceLoader.scale. All of this starts in the constructor: it registers the bandwidth
 * listener, starts the sampler and queues deferred startup work through LazyInitializer. onCleared
 * removes the listener, stops the sampler and ends the profile subscription, so the view model
 * holds these only for its own lifetime.
 */
package com.evneren.flash.ui.home

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.almenex.common.utils.connectionclass.ConnectionClassManager
import cn.almenex.common.utils.connectionclass.ConnectionQuality
import cn.almenex.common.utils.connectionclass.DeviceBandwidthSampler
import com.fenvezo.player.util.ResourceLoader
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.config.LazyInitializer
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.config.BooleanPreference
import com.evneren.flash.data.repository.ChannelRewardConfig
import com.evneren.flash.data.repository.UserRepo
import com.evneren.flash.ui.emojidub.video.DubVideoCreator
import com.tencent.bugly.beta.Beta
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HomeViewModel(
        private val currentUser: UserProfileRepository,
        private val tokenStorage: TokenStore,
        internal val appPreference: AppPreferencesImpl,
        internal val userRepo: UserRepo,
        internal val appRepo: ChannelRewardConfig,
        context: Context
) : ViewModel() {
    internal var initialized = false
    internal val privacyDialogState = MutableLiveData<Boolean>()
    /**
     * Read and written through the app-private SharedPreferences named after the package, under
     * the key privacy_dialog_confirmed, with false as the default.
     */
    internal var privacyDialogConfirmed: Boolean? by BooleanPreference(
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE),
            "privacy_dialog_confirmed", false)

    /**
     * Kept in a field so that onCleared can remove the same instance that was registered.
     */
    private val connectionListener = object : ConnectionClassManager.ConnectionClassStateChangeListener {
        override fun onBandwidthStateChange(bandwidthState: ConnectionQuality?) {
            applyPlayerQuality(bandwidthState)
        }
    }

    private var disposable: Disposable? = null

    init {
        LazyInitializer.init(context.applicationContext as Application)
        // Each distinct profile validity result is combined with a check that both the refresh and
        // the access token are non-empty. postValue lets the result arrive from any thread.
        disposable = UserProfileRepository.observeAll(currentUser).map(UserProfileRepository.ValidProfileFilter)
            .distinctUntilChanged()
            .map { valid ->
                valid && tokenStorage.token.refreshToken.isNotEmpty() && tokenStorage.token.accessToken.isNotEmpty()
            }
            .subscribe { hasUserAndToken ->
                privacyDialogState.postValue(hasUserAndToken)
            }
        ConnectionClassManager.getInstance().register(connectionListener)
        // Applies the current quality once at start, so the scale is set before any change is
        // reported.
        applyPlayerQuality(ConnectionClassManager.getInstance().currentBandwidthQuality)
        DeviceBandwidthSampler.getInstance().startSampling()
        LazyInitializer.runLazily {
            // The flag is set before the upload starts, so later runs of this block skip it. A
            // user id of "-1" skips the upload but still leaves the flag set.
            if (!userRepo.syncPending) {
                userRepo.syncPending = true
                val userId = userRepo.currentUser.userProfile.userId
                if (userId != "-1") {
                    Observable.just(0)
                            .map(UserRepo.LogInitMapper)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(UserRepo.LogUploader(userRepo, userId), Integer.MAX_VALUE)
                            .subscribe()
                }
            }
            // These two calls run on every pass of the block, whether or not the upload ran.
            Beta.checkUpgrade(false, true)
            DubVideoCreator.startDubService(context)
        }
    }

    /**
     * A null quality leaves the previous scale untouched. Otherwise each level maps to a fixed
     * value: for example, MODERATE gives 0.6 and UNKNOWN gives 0.
     */
    private fun applyPlayerQuality(quality: ConnectionQuality?) {
        if (quality == null) {
            return
        }
        ResourceLoader.scale = (
                when (quality) {
                    ConnectionQuality.POOR -> 0.3f
                    ConnectionQuality.MODERATE -> 0.6f
                    ConnectionQuality.GOOD -> 0.9f
                    ConnectionQuality.EXCELLENT -> 1f
                    ConnectionQuality.UNKNOWN -> 0f
                }
        )
    }

    override fun onCleared() {
        ConnectionClassManager.getInstance().remove(connectionListener)
        DeviceBandwidthSampler.getInstance().stopSampling()
        disposable?.dispose()
        disposable = null
        super.onCleared()
    }
}
