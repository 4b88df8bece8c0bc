/*
 * Builds the query for ContentApi's related-recommendation call and returns only the response's
 * item list, subscribed on the io scheduler. Entries from the caller's Bundle are merged over the
 * base parameters, and a non-blank access token is added after them. The companion gives the
 * draw-advertising A/B setting, with a fixed fallback.
 */
package com.evneren.flash.data.repository

import android.os.Bundle
import cn.almenex.common.utils.Logger
import com.cyvario.data_sdk.network.TokenStore
import com.evneren.flash.config.AppPreferencesImpl
import com.evneren.flash.data.api.ContentApi
import com.evneren.flash.model.feed.DrawAvertiseAbtest
import com.evneren.flash.model.feed.FeedData
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class RecommendRepo(
    private val feedService: ContentApi,
    private val appPreference: AppPreferencesImpl,
    private val tokenStorage: TokenStore,
    private val feedRepo: FeedRepository
) {

    fun fetchRecommendList(
        type: Int, id: String,
        page: Int = 1, pageSize: Int = 4,
        extras: Bundle? = null
    ): Observable<List<FeedData>> {
        // Base query. app_key falls back to "almenex" when nickname is null, and page and
        // pagesize default to 1 and 4.
        val map = mutableMapOf(
            "type" to type.toString(),
            "obj_id" to id,
            "page" to page.toString(),
            "pagesize" to pageSize.toString(),
            "app_key" to (appPreference.nickname ?: "almenex")
        )
        // Extras overwrite base keys of the same name. For example, an extra "page"=3 replaces
        // "1". Null values are skipped, and every other value is sent as its toString().
        if (extras != null) {
            // If reading the Bundle throws, the error is only logged. Keys copied before the
            // failure stay in the map and the request still goes out.
            try {
                extras.keySet()?.forEach {
                    extras.get(it)?.let { value ->
                        map[it] = value.toString()
                    }
                }
            } catch (e: Exception) {
                Logger.errorWithThrowable("RecommendRepo", "getRecommendList", e)
            }
        }
        // This runs after the extras, so a non-blank token replaces any "access_token" they set. A
        // blank token adds nothing.
        tokenStorage.getToken().accessToken.takeIf { it.isNotBlank() }?.let {
            map["access_token"] = it
        }
        return feedService.getRelateRecContentList(map)
                .map { it.data.list }
                .map { it }
                .subscribeOn(Schedulers.io())
    }

    companion object {
        /**
         * Falls back to DrawAvertiseAbtest("", 5) when getRecAbTest() is null or carries no
         * drawAdvertiseAbtest.
         */
        fun getDrawAdvertiseAbtest(): DrawAvertiseAbtest {
            return AbTestRepository.getRecAbTest()?.drawAdvertiseAbtest
                ?: DrawAvertiseAbtest("", 5)
        }
    }
}
