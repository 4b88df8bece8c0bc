package com.cyvario.data_sdk.network

import okhttp3.Request

/**
 * Signs a request: reads the original request and writes what it adds into the builder.
 */
interface RequestSigner {
    fun sign(request: Request, builder: Request.Builder)
}
