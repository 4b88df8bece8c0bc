/*
 * Keeps the access token, its expiry, the refresh token and the time of the last update in a
 * private preferences file, and emits each token state through a BehaviorSubject. setToken writes
 * the fields and then publishes the re-read values, so observers see what getToken would return.
 * tokenSubject gives out the subject with repeated values filtered for each subscriber.
 */
package com.evneren.flash.config

import android.content.Context
import com.cyvario.data_sdk.model.TokenResult
import com.cyvario.data_sdk.network.TokenStore
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * token 存储
 */
internal class TokenRepository(context: Context) : TokenStore {
    private val prefs = context.applicationContext.getSharedPreferences("chuman_flash_token", Context.MODE_PRIVATE)

    // token
    private val accessTokenPreference = StringPreference(prefs, "k_access_token")
    private var accessToken by accessTokenPreference

    private val accessTokenExpiresPreference = LongPreference(prefs, "k_access_token_expires", 0)
    private var accessTokenExpires by accessTokenExpiresPreference

    private val refreshTokenPreference = StringPreference(prefs, "k_refresh_token")
    private var refreshToken by refreshTokenPreference

    // token更新的时间戳
    private val updateTimePreference = LongPreference(prefs, "k_token_date", 0)
    private var updateTime by updateTimePreference

    /**
     * Holds the latest token, so a new subscriber receives the last published value at once.
     */
    private val tokenUpdate = BehaviorSubject.create<TokenResult>()

    override fun getToken(): TokenResult {
        // Missing tokens become empty strings, so the result is never built from nulls.
        return TokenResult(accessToken ?: "", refreshToken ?: "", accessTokenExpires)
    }

    override fun setToken(result: TokenResult?) {
        // A null result changes nothing stored, but the current token is still emitted.
        if (result != null) {
            accessToken = result.accessToken
            accessTokenExpires = result.expires
            refreshToken = result.refreshToken
            // Stored in whole seconds; for example 12,345 ms becomes 12.
            updateTime = System.currentTimeMillis() / 1000
        }
        tokenUpdate.onNext(getToken())
    }

    override fun tokenSubject(): Observable<TokenResult> {
        // Consecutive results that are equal by TokenResult's equals are suppressed for each
        // subscriber, so re-emitting an unchanged token after a null setToken reaches no one.
        return tokenUpdate.distinctUntilChanged()
    }

    companion object
}
