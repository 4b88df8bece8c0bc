/*
 * Supplies the network layer's ServerConfig. getHeaders rebuilds a fixed set of common headers
 * from stored preferences, analytics data and the current access token on every call. baseUrl
 * prefers the locally stored apiHost when it parses as a URL and otherwise uses the default
 * config's host.
 */
package com.evneren.flash.config

import com.cyvario.data_sdk.network.ServerConfig
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.data.repository.ConfigRepository
import com.evneren.flash.utils.analytics.BiTracker
import com.evneren.lib.core.app.AppInfo
import okhttp3.HttpUrl

class RequestParamsProvider(
    private val appPreference: AppPreferencesImpl,
    private val tokenStorage: TokenStore,
    private val debugPreference: DebugPreference
) : ServerConfig {

    /**
     * 公共请求头参数
     */
    override fun getHeaders(): Map<String, String> {

        // Null preference values fall back to empty strings, and null bi data falls back to "{}",
        // so all five header keys are always present.
        val channel = appPreference.userToken2 ?: ""
        val deviceId = appPreference.deviceId ?: ""
        val biData = BiTracker.getEventV2Data() ?: "{}"

        return mapOf(
            "versionCode" to "android_${AppInfo.getVersionName()}",
            "channel" to channel,
            "X-Token" to deviceId,
            "biData" to biData,
            "accessToken" to tokenStorage.getToken().accessToken
        )
    }

    override val baseUrl: String
        get() {
            // 本地配置的地址为空或解析失败时使用默认地址
            val debugUrl = appPreference.apiHost
            return if(debugUrl.isNullOrBlank()) {
                ConfigRepository.defaults().apiHost!!
            } else {
                try {
                    // HttpUrl.get throws on a string it cannot parse, such as one without an http
                    // or https scheme. Its result is discarded because the call is only a validity
                    // check.
                    HttpUrl.get(debugUrl)
                    debugUrl
                } catch (ex: Exception) {
                    // Any parse failure falls back to the default host; for example, a stored
                    // "localhost:8080" lands here.
                    ConfigRepository.defaults().apiHost!!
                }
            }
        }
}
