package com.evneren.flash.config

import com.evneren.lib.bi.BiReportProcessor
import com.evneren.lib.bi.BiReportResult
import com.evneren.lib.bi.BiServerTimeResult
import com.evneren.lib.bi.JsonHelper
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * Uploads BI events for BiManager over the shared OkHttpClient. Events go as a JSON array in
 * the body of a POST to bi_url (config.php, stored in the app preferences); a V1 batch adds its
 * environment (already encoded by BiManager) as query parameters. The server time comes from a
 * GET of bi_ts_url. Both replies are JSON; an HTTP error throws, which BiManager counts as a
 * failed attempt.
 */
class BiReportClient(
        private val httpClientProvider: HttpClientProvider,
        private val preferences: AppPreferencesImpl
) : BiReportProcessor {

    override fun doBiReport(commitEventCount: Int, eventV2File: MutableMap<String, String>?, encryptionJson: String): BiReportResult {
        val urlBuilder = HttpUrl.get(preferences.biUrl).newBuilder()
        eventV2File?.forEach { (key, value) -> urlBuilder.addEncodedQueryParameter(key, value) }
        val request = Request.Builder()
                .url(urlBuilder.build())
                .post(RequestBody.create(JSON, encryptionJson))
                .build()
        httpClientProvider.getHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("bi report failed: ${response.code()}")
            }
            return JsonHelper.fromJson(response.body()!!.string(), BiReportResult::class.java)
        }
    }

    override fun syncServerTime(clientTimestamps: Long): BiServerTimeResult {
        val request = Request.Builder()
                .url(preferences.biTimeUrl)
                .get()
                .build()
        httpClientProvider.getHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("bi time sync failed: ${response.code()}")
            }
            val result = JsonHelper.fromJson(response.body()!!.string(), BiServerTimeResult::class.java)
            // The server time is taken to belong to the moment the request was sent.
            result.localElapsedTime = clientTimestamps
            return result
        }
    }

    companion object {
        private val JSON = MediaType.get("application/json; charset=utf-8")
    }
}
