package com.cyvario.data_sdk.network

import com.cyvario.data_sdk.model.TokenResult
import okhttp3.Interceptor
import java.io.IOException

/**
 * Trades a refresh token for a new token pair, on the chain of the request being intercepted.
 */
interface TokenRefresher {
    @Throws(IOException::class)
    fun refreshToken(chain: Interceptor.Chain, refreshToken: String): TokenResult?
}
