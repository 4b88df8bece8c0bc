/*
 * Fetches a Qiniu upload token synchronously from the app API using the stored access token, and
 * stamps it with a locally computed 30-minute lifetime.
 */
package com.evneren.flash.data.upload

import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.data.api.UserApi
import java.io.IOException

class TokenFetcher(
    private val apiService: UserApi,
    private val tokenStorage: TokenStore,
    private val isVideo: Boolean = false,
    private val uploadType: String? = null
) : QiniuUploader.TokenProvider {
    /**
     * Expiry is computed here from fetch time; only the token and key are read from the response.
     */
    private val tokenTtl = 30 * 60 * 1000 // 毫秒

    @Throws(IOException::class)
    override fun fetchToken(): QiniuUploader.UploadToken {
        val paramsToken: MutableMap<String, String> = mutableMapOf()
        paramsToken["access_token"] = tokenStorage.token.accessToken
        if (isVideo) {
            paramsToken["is_video"] = "1"
        }
        if (uploadType != null) paramsToken["upload_type"] = uploadType
        //同步获取token
        val upToken = apiService.getUploadToken(paramsToken)
            .execute().body()?.data
        // A null body or null data yields an empty token, which QiniuUploader reports as a refresh
        // failure; an IOException from execute reaches the caller.
        return QiniuUploader.UploadToken(
            token = upToken?.token ?: "",
            updateTime = System.currentTimeMillis(),
            expireTime = System.currentTimeMillis() + tokenTtl,
            key = upToken?.key
        )
    }
}
