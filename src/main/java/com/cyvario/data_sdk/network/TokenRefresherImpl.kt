/*
 * The refresh request is built by hand and signed, then sent with chain.proceed, so it passes
 * through the rest of the chain calling it. A missing body, unparsable text or a null envelope
 * becomes ApiException -110. A parsed failure passes on the server's code and message.
 */
package com.cyvario.data_sdk.network

import com.cyvario.data_sdk.exception.ApiException
import com.cyvario.data_sdk.model.ResponseEnvelope
import com.cyvario.data_sdk.model.TokenResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.IOException

/**
 * Refreshes the token with POST api/user/token {"refresh_token": ...} (UserApi.fetchToken),
 * sent on the intercepted chain with the common headers of [config].
 */
class TokenRefresherImpl(
    private val config: ServerConfig,
    private val signer: RequestSigner
) : TokenRefresher {

    private val gson = Gson()

    @Throws(IOException::class)
    override fun refreshToken(chain: Interceptor.Chain, refreshToken: String): TokenResult? {
        val json = JSONObject()
        json.put("refresh_token", refreshToken)
        // The path is appended directly, so baseUrl must end with a slash.
        val builder = Request.Builder()
            .url(config.baseUrl + "api/user/token")
            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()))
        // The common headers are copied first, so that the removal below also drops an accessToken
        // they may carry.
        for ((key, value) in config.getHeaders()) {
            builder.header(key, value)
        }
        // The refresh call carries no access token.
        builder.removeHeader("accessToken")
        val request = builder.build()
        // The signer reads the built request and writes only into this copy of its builder.
        val signed = request.newBuilder()
        signer.sign(request, signed)
        val response = chain.proceed(signed.build())
        val body = response.body() ?: throw ApiException(-110, "获取Token异常")
        val text = body.string()
        // An anonymous TypeToken subclass keeps the generic argument, so Gson parses data as
        // TokenResult.
        val type = object : TypeToken<ResponseEnvelope<TokenResult>>() {}.type
        val envelope: ResponseEnvelope<TokenResult>? = try {
            gson.fromJson<ResponseEnvelope<TokenResult>>(text, type)
        } catch (e: Exception) {
            throw ApiException(-110, "获取Token异常")
        }
        if (envelope == null) {
            throw ApiException(-110, "获取Token异常")
        }
        if (!envelope.isSuccess) {
            throw ApiException(envelope.code, envelope.message)
        }
        // This can be null when a successful envelope has no data.
        return envelope.data
    }
}
