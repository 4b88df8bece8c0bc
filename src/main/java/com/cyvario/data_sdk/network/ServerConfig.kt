package com.cyvario.data_sdk.network

/**
 * Base URL and common headers of the API server (the app's implementation is
 * config.RequestParamsProvider).
 */
interface ServerConfig {
    val baseUrl: String

    fun getHeaders(): Map<String, String>
}
