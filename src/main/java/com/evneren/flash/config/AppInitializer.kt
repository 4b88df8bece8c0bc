/*
 * Sets up the app's shared services at startup: routing, JSON, the API service provider, crash
 * reporting and a global RxJava error handler, in every process. Only the main process also stores
 * the channel and sets up logging, server URLs, the licence and deferred initializers. Push setup
 * then runs in every process. The Retrofit instance behind ServiceLocator is built lazily, so
 * AppUtils and JsonUtils only need to be set up before the first API create, which happens after
 * this method returns.
 */
package com.evneren.flash.config

import android.app.Application
import cn.almenex.common.utils.Logger
import cn.almenex.common.utils.ServerHolder
import com.cyvario.app.init.AppInitializer as BaseAppInitializer
import com.cyvario.data_sdk.ServiceLocator
import com.cyvario.data_sdk.ServiceLocatorTypeAdapter
import com.cyvario.data_sdk.ServiceLocatorTypeAdapterFactory
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.network.TokenStore
import com.flavor.channel.reader.ChannelReader
import com.google.gson.GsonBuilder
import io.reactivex.plugins.RxJavaPlugins
import com.evneren.flash.data.repository.AppConfigProvider
import com.evneren.lib.core.app.AppContext as AppUtils
import com.evneren.lib.bi.JsonHelper as JsonUtils
import java.io.File

class AppInitializer(
        private val appPreference: AppPreferencesImpl,
        private val debugPreference: DebugPreference,
        private val tokenStorage: TokenStore,
        private val currentUser: UserProfileRepository,
        private val okHttpClientProvider: HttpClientProvider
) : BaseAppInitializer {

    override fun initialize(app: Application, processName: String, isMainProcess: Boolean) {
        AppRouter.setApplication(app)

        // RetrofitApiProvider takes this object as its ServerConfig, so it supplies both the base
        // URL and the token refresh settings.
        val requestParamsProvider = RequestParamsProvider(appPreference, tokenStorage, debugPreference)
        val gsonBuilder = GsonBuilder().registerTypeAdapterFactory(ServiceLocatorTypeAdapterFactory())
                .addDeserializationExclusionStrategy(ServiceLocatorTypeAdapter())
        JsonUtils.init(gsonBuilder)

        // Creating the provider builds no network client yet; that happens on the first create
        // call.
        val serviceProvider = RetrofitApiProvider(requestParamsProvider, tokenStorage, currentUser)

        AppUtils.init(app)
        ServiceLocator.provider = serviceProvider
        CrashReportSetup.installCrashReporter(app)
        // The code handles expected errors in doOnError and subscribes without an error consumer.
        RxJavaPlugins.setErrorHandler { Logger.warnWithThrowable("RxJava", "error with no consumer", it) }

        if (isMainProcess) {
            // The "bugly" channel is not stored; a missing channel is stored as "default"
            val channel = ChannelReader.getChannel(app)
            // A null channel is stored as "default". A "bugly" channel stores nothing, so the
            // previously saved channel stays.
            if (channel != "bugly") appPreference.setChannel(channel ?: "default")

            // getExternalFilesDir returns null when external storage is unavailable; logs then go
            // to filesDir/log instead.
            Logger.init(File(app.getExternalFilesDir(null) ?: app.filesDir, "log").absolutePath)

            ServerHolder.setUrls(AppConfigProvider(appPreference))

            LiveLicense.setupLicence(app)
            LazyInitializer.init(app)
        }
        // Outside the main-process block, so push is set up in every process.
        PushConfig.initPush(app, okHttpClientProvider, currentUser)
    }

}
