package com.evneren.flash.data.repository

import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.data.api.UserApi
import com.evneren.flash.model.AccessTokenForm
import com.evneren.flash.model.UnReadModule
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Unread markers of the app modules (api/app/get_module_unread).
 */
class UnreadRepository(
    private val apiService: UserApi,
    private val tokenStorage: TokenStore
) {
    /**
     * Fetches the module unread state once per subscription, with the stored access token.
     */
    fun observeUnread(): Observable<UnReadModule> {
        return apiService.getModuleUnread(AccessTokenForm(tokenStorage.getToken().accessToken))
            .subscribeOn(Schedulers.io())
            .map { it.data }
    }
}
