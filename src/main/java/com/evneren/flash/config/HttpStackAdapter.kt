package com.evneren.flash.config

import com.bytedance.sdk.adnet.face.IHttpStack

/**
 * The HTTP stack handed to the Pangle SDK (TTAdConfig.Builder.httpStack), so that ad traffic goes
 * through the app's shared OkHttpClient.
 */
class HttpStackAdapter(private val httpClientProvider: HttpClientProvider) : IHttpStack
