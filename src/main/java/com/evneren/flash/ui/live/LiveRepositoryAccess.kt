package com.evneren.flash.ui.live

import com.cyvario.data_sdk.ServiceLocator
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.config.TokenRepository
import com.evneren.flash.data.api.LiveApi
import com.evneren.flash.data.repository.LiveRepository
import com.evneren.lib.core.app.AppContext
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/*
 * LiveRepository keeps its LiveApi and token store private, while the live screens reach them
 * (UserSigFetcher, the gift list, following the anchor). These give the same objects the DI
 * providers give (LiveApiProvider: ServiceLocator; ProvideTokenStorageFactory: TokenRepository).
 */

/** The live API, from the same ServiceLocator LiveApiProvider uses. */
val LiveRepository.liveApi: LiveApi
    get() = ServiceLocator.provide(LiveApi::class.java)

/** The token store, built as ProvideTokenStorageFactory builds it. */
val LiveRepository.tokenStore: TokenStore
    get() = TokenRepository(AppContext.getApplication())

/** Follows the anchor of the room: api/live_broadcast/follow_anchor (live_id). */
fun LiveRepository.followAnchor(liveId: String): Observable<Any> {
    return liveApi.followAnchor(mapOf("live_id" to liveId))
        .map { it.data ?: Any() }
        .subscribeOn(Schedulers.io())
}
