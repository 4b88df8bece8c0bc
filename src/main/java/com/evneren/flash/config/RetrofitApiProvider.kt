/*
 * Creates API interfaces for ServiceLocator from one Retrofit instance, built on the first create
 * call. Each request passes the base URL, access token and request header interceptors in that
 * order. An auth failure clears the stored token and the user profile. AppUtils and JsonUtils must
 * already be initialized when that first call happens.
 */
package com.evneren.flash.config

import cn.almenex.common.utils.e.PassThroughEventListenerFactory
import com.cyvario.data_sdk.ServiceLocator
import com.cyvario.data_sdk.AuthStateListener
import com.cyvario.data_sdk.api.UserProfileRepository
import com.cyvario.data_sdk.converter.GsonConverterFactory
import com.cyvario.data_sdk.interceptor.BaseUrlInterceptor
import com.cyvario.data_sdk.interceptor.AccessTokenInterceptor
import com.cyvario.data_sdk.interceptor.RequestHeaderInterceptor
import com.cyvario.data_sdk.model.TokenResult
import com.cyvario.data_sdk.network.ServerConfig
import com.cyvario.data_sdk.network.TokenRefresherImpl
import com.cyvario.data_sdk.network.TokenStateImpl
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.lib.core.app.AppContext as AppUtils
import com.evneren.lib.bi.JsonHelper as JsonUtils
import cn.almenex.common.utils.Logger as LogUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Size cap of the HTTP cache in cacheDir/retrofit (the size argument is not in the tree).
 */
private const val RETROFIT_CACHE_SIZE = 10L * 1024 * 1024

/**
 * Retrofit的服务提供者
 */
class RetrofitApiProvider(
        private val provider: ServerConfig,
        private val tokenProvider: TokenStore,
        private val currentUser: UserProfileRepository
) : ServiceLocator.ServiceProvider {

    private val retrofitLazy = lazy {
        // If the retrofit folder is missing and mkdirs fails, the cache uses the cacheDir root
        // instead.
        val cache = File(AppUtils.getApplication().cacheDir, "retrofit").let {
            if (!it.exists() && !it.mkdirs()) {
                AppUtils.getApplication().cacheDir
            } else {
                it
            }
        }
        // The refresher, the token interceptor and the header interceptor share this one
        // TokenStateImpl, so they all see the same token state.
        val tokenState = TokenStateImpl()

        val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .cache(okhttp3.Cache(cache, RETROFIT_CACHE_SIZE))
                .eventListenerFactory(PassThroughEventListenerFactory())
                .addInterceptor(BaseUrlInterceptor(provider))
                .addInterceptor(AccessTokenInterceptor(tokenProvider, TokenRefresherImpl(provider, tokenState), tokenState, provider).also {
                    // Every auth-state change stores an empty token pair and resets the profile.
                    // Only toRelogin == true also sends the user to the home screen.
                    it.sessionListener = object : AuthStateListener {
                        override fun onAuthStateChanged(toRelogin: Boolean) {
                            LogUtils.log("Token失效，要重新登录")
                            tokenProvider.setToken(TokenResult("", ""))
                            currentUser.resetProfile()
                            if (toRelogin) {
                                AppRouter.startHome()
                            }
                        }
                    }
                })
                .addInterceptor(RequestHeaderInterceptor(tokenState))
                .build()

        val retrofit = Retrofit.Builder()
                .baseUrl(provider.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(JsonUtils.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        retrofit
    }

    /**
     * Read from the provider on each access, so it can differ from the base URL captured when
     * Retrofit was built.
     */
    override val baseUrl: String
        get() = provider.baseUrl

    /**
     * The first call builds the client and Retrofit. Every call returns a new proxy from that
     * shared instance.
     */
    override fun <T> create(apiClass: Class<T>): T {
        return retrofitLazy.value.create(apiClass)
    }
}
