/*
 * Supplies one shared OkHttpClient, built on the first getHttpClient call.
 */
package com.evneren.flash.config

import com.devtool.network.okhttp.ClientInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class OkHttpClientProvider : HttpClientProvider {
    private val okHttpClientLazy = lazy {
        // Timeouts are 10 s connect, 30 s read, 60 s write. As a network interceptor,
        // ClientInterceptor skips responses served from cache.
        OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(ClientInterceptor())
                .build()
    }

    override fun getHttpClient(): OkHttpClient {
        return okHttpClientLazy.value
    }
}
