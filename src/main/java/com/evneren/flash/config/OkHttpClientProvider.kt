package com.evneren.flash.config

import com.devtool.network.okhttp.ClientInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class OkHttpClientProvider : HttpClientProvider {
    /**
     * Built once, on the first getHttpClient call, and shared afterwards. Concurrent first calls
     * still build only one client.
     */
    private val okHttpClientLazy = lazy {
        OkHttpClient.Builder()
                .a(10000L, TimeUnit.MILLISECONDS)
                .b(30000L, TimeUnit.MILLISECONDS)
                .c(60000L, TimeUnit.MILLISECONDS)
                .b(ClientInterceptor())
                .build()
    }

    override fun getHttpClient(): OkHttpClient {
        return okHttpClientLazy.value
    }
}
