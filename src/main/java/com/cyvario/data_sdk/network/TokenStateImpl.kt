package com.cyvario.data_sdk.network

import okhttp3.Request

/**
 * The signer shared by the token refresher, the token interceptor and the signing interceptor.
 * The signing algorithm of the release is not in the tree, so it adds nothing to the request;
 * the server must not enforce a signature.
 */
class TokenStateImpl : RequestSigner {
    override fun sign(request: Request, builder: Request.Builder) {
    }
}
