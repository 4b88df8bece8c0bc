/*
 * Holds a UserApi and TokenStore, with a private mapper that reduces a response envelope to its
 * isSuccess flag.
 */
package com.evneren.flash.data.repository

import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.data.api.UserApi
import io.reactivex.functions.Function

class FeedbackApiHolder(val api: UserApi, val tokenStorage: TokenStore) {

    private object ApiSuccessMapper : Function<ResponseEnvelope<Any>, Boolean> {
        override fun apply(t: ResponseEnvelope<Any>): Boolean =
            t.isSuccess
    }

}
