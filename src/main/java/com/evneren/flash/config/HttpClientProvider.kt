package com.evneren.flash.config

import okhttp3.OkHttpClient

/**
 * The shared OkHttpClient for non-Retrofit traffic (implementation: OkHttpClientProvider).
 */
interface HttpClientProvider {
    fun getHttpClient(): OkHttpClient
}
