/*
 * Sets up analytics reporting at startup, only in the main process. It installs a report client,
 * sets report and user config from stored preferences, pushes the current user into BiManager and
 * keeps it in step by subscribing lazily to profile changes. It also registers BiTracker and
 * BiUtil for activity lifecycle callbacks and tries to fetch a device ID when none is stored,
 * saving it for later launches.
 */
package com.evneren.flash.config

import android.app.Application
import android.os.Build
import com.cyvario.app.init.AppInitializer
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.model.UserProfile
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.utils.MiitHelper
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.flash.utils.analytics.BiUtil
import com.evneren.lib.bi.BiManager

/**
 * 初始化 bi
 */
internal class BiInitializer(
        private val currentUser: UserProfileRepository,
        private val tokenStorage: TokenStore,
        private val appPreference: AppPreferencesImpl,
        private val okHttpClient: HttpClientProvider
) : AppInitializer {
    override fun initialize(app: Application, processName: String, isMainProcess: Boolean) {
        // Other processes skip everything, so no reporting is set up there.
        if (!isMainProcess) {
            return
        }
        // 用户信息为空也要上报
        BiManager.setAllowNoUser(true)
        BiManager.setBiReportProcessor(BiReportClient(okHttpClient, appPreference))
        BiTracker.setReportConfig(appPreference.versionCode, appPreference.installTime)
        // A null or blank nickname falls back to "acmestudio", and a null userToken2 falls back to
        // "default".
        BiTracker.setConfig(appPreference.nickname.takeUnless { it.isNullOrBlank() } ?: "acmestudio", appPreference.userToken2
                ?: "default", appPreference.language)

        // The user is set now because the change subscription below starts only when the lazy
        // block runs.
        updateBiUser(currentUser.userProfile)
        LazyInitializer.runLazily {
            UserProfileRepository.observeAll(currentUser)
                    .map { it.userProfile }.subscribe {
                        updateBiUser(it)
                    }
        }

        app.registerActivityLifecycleCallbacks(BiTracker)

        val deviceId = appPreference.oaid
        try {
            // The lookup runs only when nothing is stored and the OS is API 24 or newer; once an
            // ID is stored it is reused.
            if (deviceId.isNullOrEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                MiitHelper(object : MiitHelper.OaidListener {
                    override fun onOaidReceived(oaid: String?) {
                        // Empty results are dropped, so a stored ID is never overwritten with
                        // nothing.
                        if (!oaid.isNullOrEmpty()) {
                            appPreference.oaid = oaid
                            BiTracker.setDeviceId(oaid)
                        }
                    }
                }).getDeviceIds(app)
            }
        } catch (e: Exception) {
            // do nothing
        }

        // The application must be set before BiUtil.start is called.
        BiUtil.application = app
        app.registerActivityLifecycleCallbacks(BiUtil)
        BiUtil.start()

    }

    /**
     * A valid profile is reported with the current access token; any other profile sends an empty
     * token but keeps the user ID.
     */
    private fun updateBiUser(profile: UserProfile) {
        if (profile.isValid) {
            BiManager.setUser(profile.userId, tokenStorage.getToken().accessToken, 0, 0)
        } else {
            BiManager.setUser(profile.userId, "", 0, 0)
        }
    }
}
